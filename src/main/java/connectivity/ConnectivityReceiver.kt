/*
 * Maps each CONNECTIVITY_ACTION broadcast to a Boolean for the monitor.
 */
package connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/** Reports each connectivity broadcast: connected unless it says there is no connectivity. */
class ConnectivityReceiver(private val monitor: ConnectivityMonitor) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra defaults to false, so a broadcast without it reports connected.
        monitor.report(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
    }
}
