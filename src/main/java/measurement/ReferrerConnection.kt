/*
 * Receives the install referrer binding made by ReferrerFetcher and hands the bound service to a
 * kind 3 task on the core's worker. The task is wrapped in a FutureTask so a caller holding the
 * connection can wait on request until it has run.
 */
package measurement

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.analytics.TaskRunnable
import com.google.android.gms.internal.measurement.zzbz
import java.util.concurrent.FutureTask

/** The binding to the install referrer service for one package; once bound, kind 3 runs on the worker. */
class ReferrerConnection(@JvmField val fetcher: ReferrerFetcher, @JvmField val packageName: String) : ServiceConnection {
    /** The kind 3 request posted to the worker; its get() reports how it ended. */
    @JvmField
    var request: FutureTask<Unit>? = null

    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        // request is assigned before the task is posted, so it is already set when the task runs.
        // A later reconnection replaces it with a new task.
        val task = FutureTask(TaskRunnable(this, zzbz(service), this), Unit)
        request = task
        fetcher.core.scheduler.runOnWorker(task)
    }

    /**
     * Disconnection changes nothing here.
     */
    override fun onServiceDisconnected(name: ComponentName?) {}
}
