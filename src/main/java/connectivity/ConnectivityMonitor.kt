/*
 * Turns platform connectivity events into one Boolean stream for the listener. start picks one
 * mechanism by API level and keeps it in callback or receiver. stop posts a TaskRunnable holding
 * it to the main looper and clears the field, so a second stop posts nothing. The fields hold only
 * the latest registration.
 */
package connectivity

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.analytics.TaskRunnable

/**
 * Watches the network: a default network callback from API 24, a connectivity broadcast receiver
 * before. Both report connected or not to the listener. stop unregisters them on the main thread.
 */
class ConnectivityMonitor(@JvmField val context: Context, private val listener: (Boolean) -> Unit) {
    @JvmField
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val handler = Handler(Looper.getMainLooper())
    private var callback: NetworkCallbackImpl? = null
    private var receiver: ConnectivityReceiver? = null

    fun start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            callback = NetworkCallbackImpl(this).also { connectivityManager.registerDefaultNetworkCallback(it) }
        } else {
            receiver = ConnectivityReceiver(this)
                .also { context.registerReceiver(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)) }
        }
    }

    fun stop() {
        callback?.let { handler.post(TaskRunnable(22, this, it, false)) }
        receiver?.let { handler.post(TaskRunnable(23, this, it, false)) }
        // Cleared at once, although the unregistration itself runs later on the main thread.
        callback = null
        receiver = null
    }

    /**
     * Both mechanisms call this, so the listener runs on whichever thread delivered the event, not
     * necessarily the main one.
     */
    fun report(connected: Boolean) {
        listener(connected)
    }
}
