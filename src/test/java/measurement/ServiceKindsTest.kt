/*
 * Checks service-side behaviour of MeasurementCore: install referrer requests, conditional user
 * properties, DMA consent precedence, the current screen, the event interceptor, a connection to a
 * remote measurement service and the upload job. work() runs a block on the core's worker and
 * waits at most 20 s, so a stuck worker fails the test with a TimeoutException instead of hanging.
 * core() also waits on an empty block, so init queued on the worker has finished before a test
 * starts. uploader() reaches the in-process uploader behind the local UploaderBinder, letting
 * tests read what the service side stored. Bindings to other packages are faked with Robolectric's
 * setComponentNameAndServiceForBindService.
 */
package measurement

import android.app.job.JobParameters
import android.content.ComponentName
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.PersistableBundle
import app.analytics.TaskRunnable
import com.google.android.gms.measurement.AppMeasurementJobService
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.gms.measurement.internal.zzag
import interception.InterceptorProxy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ServiceKindsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pkg = app.packageName

    private fun <T> MeasurementCore.work(block: () -> T): T =
        FutureTask(block).also { scheduler.runOnWorker(it) }.get(20, TimeUnit.SECONDS)

    private fun core() = MeasurementCore(app, InitParams()).also { it.work {} }

    /**
     * The cast holds only while the service interface is the local UploaderBinder; when it is a
     * MeasurementServiceProxy the cast throws ClassCastException.
     */
    private fun MeasurementCore.uploader() = (serviceClient.serviceInterface as UploaderBinder).uploader

    /**
     * Matches any part of a log message under the "FA" tag.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("FA").any { it.msg.contains(text) }

    @Test
    fun installReferrerIsAskedThenThrows() {
        val core = core()
        var sent: Bundle? = null
        // A fake referrer service that records the request bundle and always replies with a null
        // bundle.
        val host = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                sent = data.readBundle()
                reply!!.writeBundle(null)
                return true
            }
        }
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("com.android.vending", "R"), host)
        // fetch() binds to the service, and the connection only comes once the main looper is
        // idled.
        val connection = ReferrerFetcher(core).fetch("p.q")
        shadowOf(Looper.getMainLooper()).idle()
        // The null reply makes the request future fail, with an IllegalStateException as its
        // cause.
        val e = assertThrows(ExecutionException::class.java) { connection.request!!.get() }
        assertTrue(e.cause is IllegalStateException)
        // The request carries only the package name that was passed to fetch().
        assertEquals(setOf("package_name"), sent!!.keySet())
        assertEquals("p.q", sent!!.getString("package_name"))
        assertTrue(logged("Install Referrer Service returned a null response"))
        ShadowLog.clear()
        // A bare Binder handles no call, and that too ends in a failed request with the same log
        // line.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("com.android.vending", "R"), Binder())
        val unhandled = ReferrerFetcher(core).fetch("p.q")
        shadowOf(Looper.getMainLooper()).idle()
        assertThrows(ExecutionException::class.java) { unhandled.request!!.get() }
        assertTrue(logged("Install Referrer Service returned a null response"))
    }

    @Test
    fun conditionalPropertyStoredForKnownAppAndResetClears() {
        val core = core()
        val binder = core.serviceClient.serviceInterface as UploaderBinder
        val store = core.getStorage()
        // A non-null app info shows the uploader knows this package, which is what lets its
        // properties be stored.
        assertEquals(pkg, core.work { binder.uploader.getAppInfo(pkg) }!!.packageName)
        binder.setConditionalUserProperty(zzag(pkg, zzag.Value("p", 5L)))
        // "other.app" was never registered, so its property is dropped.
        binder.setConditionalUserProperty(zzag("other.app", zzag.Value("p", 1L)))
        // The long value 5 is stored and read back as the string "5".
        assertEquals("5", core.work { store.getConditionalProperty(pkg, "p") })
        assertNull(core.work { store.getConditionalProperty("other.app", "p") })
        // Setting a null value removes the property.
        binder.setConditionalUserProperty(zzag(pkg, zzag.Value("p", null)))
        assertNull(core.work { store.getConditionalProperty(pkg, "p") })
        binder.setConditionalUserProperty(zzag(pkg, zzag.Value("q", "v")))
        // resetAll() runs in the same worker block before the read, so the property just set is
        // gone.
        assertNull(core.work { store.resetAll(); store.getConditionalProperty(pkg, "q") })
    }

    @Test
    fun dmaConsentSavedAndSentUnlessLowerPrecedence() {
        val core = core()
        val consent = DmaConsent(true, 20, true, null)
        // The task runs directly inside work(), so it runs on the worker thread.
        core.work { TaskRunnable(9, core.frontend, consent, false).run() }
        assertEquals(consent.serialized, core.work { core.uploader().getAppInfo(pkg) }!!.dmaConsent)
        // A source of 30 is treated here as lower precedence than the saved 20, so the saved
        // consent stays and a log line is written.
        core.work { TaskRunnable(9, core.frontend, DmaConsent(false, 30, true, null), false).run() }
        assertEquals(consent.serialized, core.prefs.getSharedPreferences().getString("dma_consent_settings", null))
        assertTrue(logged("Lower precedence consent source ignored"))
    }

    @Test
    fun currentScreenReachesServiceOrIsLogged() {
        val core = core()
        val client = core.serviceClient
        val screen = ScreenInfo("Home", "HomeActivity", 7L)
        // Sending a screen reaches the uploader and is also kept as the client's lastScreen.
        core.work { client.sendCurrentScreen(screen) }
        assertEquals(screen, core.uploader().getCurrentScreen(pkg))
        assertEquals(screen, client.lastScreen)
        core.work { client.sendCurrentScreen(null) }
        // A null screen is stored on the service side as a screen with null names and id 0.
        assertEquals(ScreenInfo(null, null, 0L), core.uploader().getCurrentScreen(pkg))
        // With no service interface the send fails: it is logged and lastScreen is cleared.
        core.work { client.serviceInterface = null; client.sendCurrentScreen(screen) }
        assertTrue(logged("Failed to send current screen to service"))
        assertNull(client.lastScreen)
    }

    @Test
    fun eventInterceptorSetOnce() {
        val core = core()
        val service = AppMeasurementDynamiteService(core)
        // An interceptor that ignores every event; only its identity matters here.
        val first = InterceptorProxy { _, _, _, _ -> }
        core.work { TaskRunnable(12, service, first, false).run() }
        assertSame(first, core.frontend.eventInterceptor)
        // The second interceptor throws inside work(), so the test sees it as the cause of an
        // ExecutionException.
        val e = assertThrows(ExecutionException::class.java) {
            core.work { TaskRunnable(12, service, InterceptorProxy { _, _, _, _ -> }, false).run() }
        }
        assertEquals("EventInterceptor already set.", e.cause!!.message)
    }

    @Test
    fun remoteServiceGetsOlderDmaTaskAndReconnectsOnce() {
        // The host core supplies the uploader that the remote connection will reach.
        val hostCore = core()
        val host = hostCore.uploader()
        // A GMS package at this version makes the second core connect to the bound service, which
        // forwards calls to the host's uploader.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = ServiceClient.GMS_PACKAGE; versionCode = 235_000_000 })
        val name = ComponentName(ServiceClient.GMS_PACKAGE, "S")
        shadowOf(app).setComponentNameAndServiceForBindService(name, UploaderBinder(host))
        val core = core()
        // Idling the main looper delivers the service connection to the second core.
        shadowOf(Looper.getMainLooper()).idle()
        val client = core.serviceClient
        // The service interface is a proxy that sends its calls across the binder.
        assertTrue(core.work { client.serviceInterface } is MeasurementServiceProxy)
        assertEquals(pkg, hostCore.work { host.getAppInfo(pkg) }!!.packageName)
        val consent = DmaConsent(true, 20, true, null)
        core.work { TaskRunnable(9, core.frontend, consent, false).run() }
        // The consent set on the second core arrives at the host's uploader through the proxy.
        assertEquals(consent.serialized, hostCore.work { host.getAppInfo(pkg) }!!.dmaConsent)
        val binds = shadowOf(app).boundServiceConnections.size
        client.connection.onServiceDisconnected(name)
        // Two disconnect calls in a row clear the service interface and lead to exactly one new
        // bind.
        client.connection.onServiceDisconnected(name)
        assertNull(core.work { client.serviceInterface })
        assertEquals(binds + 1, shadowOf(app).boundServiceConnections.size)
        assertTrue(logged("Disconnected from device MeasurementService"))
    }

    @Test
    fun uploadJobStartedByHostFinishes() {
        // No wait on the worker here, so the job may start before the core's init has run.
        val core = MeasurementCore(app, InitParams())
        val service = Robolectric.setupService(AppMeasurementJobService::class.java)
        val params = JobParameters(null, null, 7, PersistableBundle(), Bundle(), null, 0,
            false, false, false, null, null, null)
        // onStartJob returning true means the job keeps running after the call returns.
        assertTrue(service.onStartJob(params))
        // Waiting on the worker lets the upload work finish, after which the service reports the
        // job finished.
        core.work {}
        assertTrue(shadowOf(service).isJobFinished)
    }
}
