/*
 * The API 24+ path of ConnectivityMonitor: availability of the default network becomes true and
 * its loss false, with no look at its capabilities.
 */
package connectivity

import android.net.ConnectivityManager
import android.net.Network

/** Reports the default network coming and going. */
class NetworkCallbackImpl(private val monitor: ConnectivityMonitor) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        monitor.report(true)
    }

    override fun onLost(network: Network) {
        monitor.report(false)
    }
}
