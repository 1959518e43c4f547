/*
 * Checks what MeasurementCore does at start-up in a Robolectric app. It covers the stored identity
 * and first-open data, consent taken from manifest metadata or the TCF preferences, the upload
 * preconditions and the delayed trigger fetch. start() builds a new core on the same application
 * and idles the scheduler's looper so queued init work runs. `prefs` opens the measurement
 * preference file by name, so it sees what every core in a test wrote, across several starts.
 * meta() replaces the application's metadata bundle before the next start.
 * ConfigFlags.triggerFetchDelaySeconds is set through a shared object, so it is cleared after
 * every test.
 */
package measurement

import android.content.ComponentName
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.os.Looper.getMainLooper
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import receivers.AppReceiver
import java.time.Duration
import java.util.concurrent.FutureTask

@RunWith(RobolectricTestRunner::class)
class MeasurementInitTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pkg = app.packageName
    /**
     * The same preference file the core writes, read directly so tests can also plant values
     * before a start.
     */
    private val prefs = app.getSharedPreferences("com.google.android.gms.measurement.prefs", 0)
    /**
     * A mutable package info lets tests change metadata and requested permissions before the core
     * reads them.
     */
    private val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(pkg)

    private fun logs() = ShadowLog.getLogsForTag("FA").map { it.msg }
    /**
     * Init work that the core posts to the scheduler's handler runs only when that looper is
     * idled, so every start is followed by an idle.
     */
    private fun start() = MeasurementCore(app, InitParams()).also { it.idle() }
    private fun MeasurementCore.idle() = shadowOf(scheduler.handler.looper).idle()
    /**
     * Runs the block on the worker and returns its value, blocking until it is done; failures come
     * back as ExecutionException.
     */
    private fun <T> MeasurementCore.work(block: () -> T) = FutureTask(block).also { scheduler.runOnWorker(it) }.get()
    /**
     * Replaces the whole metadata bundle, so keys from an earlier meta() call are gone unless
     * written again.
     */
    private fun meta(fill: Bundle.() -> Unit) { info.applicationInfo!!.metaData = Bundle().apply(fill) }
    /**
     * Returns the resource id of a test array; metadata holds this id as an int, not the array's
     * contents.
     */
    private fun array(name: String) = app.resources.getIdentifier(name, "array", pkg)

    @After
    fun resetFlag() = ConfigFlags.triggerFetchDelaySeconds.set(null)

    @Test
    fun firstStart() {
        val core = start()
        // The start must log its initialized line and must not log the incomplete-components
        // warning.
        assertTrue("App measurement initialized, version: 114010" in logs())
        assertFalse(logs().any { it.startsWith("Not all components initialized") })
        assertTrue(prefs.getBoolean("has_been_opened", false))
        // On a first open the stored first_open_time equals the start time the core recorded.
        assertEquals(core.startTime, prefs.getLong("first_open_time", 0))
        assertEquals(app.getString(app.resources.getIdentifier("google_app_id", "string", pkg)), prefs.getString("gmp_app_id", null))
        // Robolectric records no installer for the test package, and the identity reports
        // "manual_install".
        with(core.identity) { assertEquals(listOf(pkg, "manual_install", "App Analytics", "1.0"), listOf(packageName, installerPackageName, appName, versionName)) }
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is AppReceiver })
        // The uploader must already hold app info for this package once init has run, and it is
        // read on the worker.
        assertNotNull(core.work { (core.serviceClient.serviceInterface as UploaderBinder).uploader.getAppInfo(pkg) })
        assertTrue(core.prefs.initCompleted.get())
    }

    @Test
    fun changedAppIdClearsStoredState() {
        val first = start()
        first.work { first.eventStore.putConditionalProperty(pkg, "p", "v") }
        // Plants an app id that differs from the resource's, plus an enabled flag and an instance
        // id, so the next start sees an app id change.
        prefs.edit().putString("gmp_app_id", "old").putBoolean("measurement_enabled", true).putString("app_instance_id", "x").apply()
        meta { putBoolean("google_analytics_default_allow_analytics_storage", false); putBoolean("google_analytics_default_allow_ad_user_data", false) }
        val core = start()
        // The next start stores consent from the two metadata defaults that are set to false.
        assertEquals(listOf("-0", "-10:0::"), listOf(prefs.getString("consent_settings", null), prefs.getString("dma_consent_settings", null)))
        // After the change the core reports measurement off and no session id is stored.
        assertFalse(core.isEnabled() || prefs.contains("session_id"))
        assertTrue("Rechecking which service to use due to a GMP App Id change" in logs())
        assertFalse(prefs.contains("has_been_opened"))
        // The stored enabled flag planted above is still in the file, even though the core reports
        // measurement off.
        assertTrue(prefs.getBoolean("measurement_enabled", false))
        // The conditional property written by the first core is gone after the app id change.
        assertNull(core.work { core.eventStore.getConditionalProperty(pkg, "p") })
        // first_open_time is rewritten to the new start's time, since has_been_opened was cleared.
        assertEquals(core.startTime, prefs.getLong("first_open_time", 0))
        assertNull(prefs.getString("app_instance_id", null))
    }

    @Test
    fun manifestMetadata() {
        meta {
            putBoolean("google_analytics_default_allow_ad_storage", false)
            putBoolean("google_analytics_default_allow_analytics_storage", true)
            putInt("analytics.safelisted_events", array("safelisted_events"))
            putBoolean("google_analytics_tcf_data_enabled", false)
        }
        assertEquals(listOf("purchase", "level_up"), start().identity.safelistedEvents)
        // Manifest defaults are stored with consent source -10.
        assertEquals("01" to -10, prefs.getString("consent_settings", null) to prefs.getInt("consent_source", 0))
        // With tcf_data_enabled false the TCF client is not started, so its log line never
        // appears.
        assertFalse("TCF client enabled." in logs())
        // A stored setting with source -20 is planted to check that a later start with manifest
        // default -10 leaves it alone.
        prefs.edit().putString("consent_settings", "11").putInt("consent_source", -20).apply()
        meta { putBoolean("google_analytics_default_allow_ad_storage", false); putInt("analytics.safelisted_events", array("safelisted_events_empty")) }
        // An empty safelist array gives no safelist and a log line, not an empty list.
        assertNull(start().identity.safelistedEvents)
        assertTrue("Safelisted event list is empty. Ignoring" in logs())
        assertEquals("11", prefs.getString("consent_settings", null))
        meta { putInt("analytics.safelisted_events", array("safelisted_events_invalid")) }
        // An array the safelist reader can't use also gives no safelist.
        assertNull(start().identity.safelistedEvents)
    }

    @Test
    fun tcfDataIsAppliedAndWatched() {
        // Packagename plus "_preferences" is the file Android uses for default shared preferences,
        // where the IAB TCF keys are kept.
        val tcf = app.getSharedPreferences(pkg + "_preferences", 0)
        tcf.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0").commit()
        val core = start()
        // TCF-derived consent is stored with source 90.
        assertEquals("0-" to 90, prefs.getString("consent_settings", null) to prefs.getInt("consent_source", 0))
        tcf.edit().putString("IABTCF_PurposeConsents", "1").commit()
        // The change to the TCF preferences is picked up after 500 ms on the main looper, and the
        // core's own looper is then idled to apply it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        core.idle()
        assertEquals("1-", prefs.getString("consent_settings", null))
    }

    @Test
    fun noUploadWithoutPermissionOrReceiver() {
        // Only ACCESS_NETWORK_STATE is requested, so INTERNET is missing.
        info.requestedPermissions = arrayOf("android.permission.ACCESS_NETWORK_STATE")
        shadowOf(app.packageManager).removeReceiver(ComponentName(pkg, "com.google.android.gms.measurement.AppMeasurementReceiver"))
        start()
        assertTrue(logs().containsAll(listOf("App is missing INTERNET permission", "AppMeasurementReceiver not registered/enabled",
            "Uploading is not possible. App measurement disabled")))
        // Only the two missing items are reported, with no complaint about network state or the
        // service.
        assertFalse(logs().any { it.contains("ACCESS_NETWORK_STATE") || it.contains("AppMeasurementService") })
    }

    @Test
    fun triggerFetchWaitsAtLeast500msOrStartsAThread() {
        // Key 1 has times 5 and 9 and key 2 has 7, so the stored result keeps the newest time per
        // key: "1=9,2=7".
        val triggers = listOf(5L to 1, 9L to 1, 7L to 2)
        // Installing the GMS package lets the service client bind to the fake service below.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = ServiceClient.GMS_PACKAGE })
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(ServiceClient.GMS_PACKAGE, "S"), object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                reply!!.writeNoException()
                // GET_TRIGGER_URIS is answered with a count followed by (long, int) pairs; every
                // other call gets a null string.
                if (code != MeasurementService.GET_TRIGGER_URIS) reply.writeString(null) else {
                    reply.writeInt(triggers.size)
                    triggers.forEach { reply.writeLong(it.first); reply.writeInt(it.second) }
                }
                return true
            }
        })
        fun stored() = prefs.getString("trigger_timestamps", null)
        ConfigFlags.triggerFetchDelaySeconds.set(1)
        // The main clock is moved 10 s ahead before the core is built.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10))
        val core = start()
        // With the 1-second flag set, this start logs no waiting message.
        assertFalse(logs().any { it.startsWith("Waiting to fetch trigger URIs") })
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(499))
        core.idle()
        // At 499 ms after start nothing has been fetched yet.
        assertNull(stored())
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1))
        core.idle()
        // At exactly 500 ms the fetch has run and stored the newest time per key.
        assertEquals("1=9,2=7", stored())
        prefs.edit().remove("trigger_timestamps").commit()
        // A zero delay makes the fetch start on a separate thread, so the test polls for it.
        ConfigFlags.triggerFetchDelaySeconds.set(0)
        val threaded = start()
        // Polls up to 200 times with a 10 ms sleep, about 2 s, idling both loopers each round
        // until the result is stored.
        repeat(200) { if (stored() == null) { shadowOf(getMainLooper()).idle(); threaded.idle(); Thread.sleep(10) } }
        assertEquals("1=9,2=7", stored())
    }
}
