/*
 * Forwards the platform's bind callbacks for the measurement service to the client's worker
 * thread: a connection wraps the binder in MeasurementServiceProxy and hands it to onConnected,
 * and a disconnect runs task kind 13.
 */
package measurement

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.analytics.TaskRunnable

/** The client's binding to the device's measurement service; both callbacks go on to the worker. */
class ServiceConnectionImpl(@JvmField val client: ServiceClient) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        client.getScheduler().runOnWorker { client.onConnected(MeasurementServiceProxy(service)) }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        client.getScheduler().runOnWorker(TaskRunnable(13, this, name, false))
    }
}
