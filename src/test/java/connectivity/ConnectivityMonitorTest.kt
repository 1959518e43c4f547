/*
 * Checks that ConnectivityMonitor's stop undoes what start registered, on both the
 * network-callback path and the broadcast path used below API 24.
 */
package connectivity

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Looper.getMainLooper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ConnectivityMonitorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val seen = ArrayList<Boolean>()
    private val monitor = ConnectivityMonitor(app) { seen += it }

    @Test
    fun stopUnregistersNetworkCallback() {
        monitor.start()
        val callbacks = shadowOf(monitor.connectivityManager).networkCallbacks
        assertEquals(1, callbacks.size)
        monitor.stop()
        // Idling the main looper before counting lets main-thread work from stop finish.
        shadowOf(getMainLooper()).idle()
        assertEquals(0, callbacks.size)
    }

    @Test
    fun stopUnregistersReceiverBeforeApi24() {
        // SDK_INT is faked only around start, so start takes the receiver path while stop runs at
        // 35; the finally block restores it even if start throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        try {
            monitor.start()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        val lost = Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)
        app.sendBroadcast(lost)
        shadowOf(getMainLooper()).idle()
        monitor.stop()
        shadowOf(getMainLooper()).idle()
        app.sendBroadcast(lost)
        shadowOf(getMainLooper()).idle()
        // Only the broadcast sent before stop arrives, reported as false; the one sent after stop
        // reaches no receiver.
        assertEquals(listOf(false), seen)
    }
}
