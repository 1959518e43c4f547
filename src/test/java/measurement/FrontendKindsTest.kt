/*
 * Runs frontend actions on a MeasurementCore's worker thread and checks what they store and log,
 * using Robolectric. Each action is a TaskRunnable: a kind number picks the action and the extra
 * arguments carry its inputs. The helpers wrap every action in a FutureTask, post it through the
 * core's scheduler and block on get(). Each test therefore moves in step with the worker, and a
 * task that throws fails the test. `prefs` is the core's own preference store. Values seeded
 * inside `run {}` blocks are therefore read back by the same object the actions use. Log checks
 * read ShadowLog entries under the "FA" tag.
 */
package measurement

import android.app.Activity
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.util.SparseArray
import app.analytics.TaskRunnable
import com.google.android.gms.internal.measurement.zzdq
import com.google.android.gms.measurement.internal.zzog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.concurrent.FutureTask

@RunWith(RobolectricTestRunner::class)
class FrontendKindsTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own core built on the
     * shared Robolectric application.
     */
    private val core = MeasurementCore(RuntimeEnvironment.getApplication(), InitParams())
    private val prefs = core.prefs

    /**
     * get() returns only after the worker has finished the task, so the next statement sees its
     * writes; a failure inside the task comes back as an ExecutionException.
     */
    private fun run(task: Runnable) = FutureTask(task, null).also { core.scheduler.runOnWorker(it) }.get()
    /**
     * The frontend is passed as the receiver, and `target` is the single argument for the action
     * that `kind` selects.
     */
    private fun run(kind: Int, target: Any?) = run(TaskRunnable(kind, core.frontend, target))

    @Test
    fun externalIdResetsIdentityOnlyWhenReplaced() {
        // A first external id with none set before leaves the reset time at zero; only the second
        // call, which replaces "a" with "b", resets identity.
        run(6, "a")
        assertEquals(0L, core.identity.resetTime)
        run(6, "b")
        assertNotEquals(0L, core.identity.resetTime)
    }

    @Test
    fun newerTriggersAreProcessedAndStored() {
        // Seeding key 1 with time 100 means the trigger (50, 1) is older and skipped, while (200,
        // 1) is newer and (10, 2) has no stored time, so exactly two triggers are processed.
        run { prefs.setTriggerTimestamps(SparseArray<Long>().apply { put(1, 100L) }) }
        run(7, listOf(zzog(50, 1), zzog(200, 1), zzog(10, 2)))
        val stored = prefs.getTriggerTimestamps()
        // The stored map keeps the processed time for each key: 1→200 replaces 100, and 2→10 is
        // new.
        assertEquals(listOf(200L, 10L), listOf(stored[1], stored[2]))
        assertEquals(2, ShadowLog.getLogsForTag("FA").count { it.msg.startsWith("Processing trigger") })
    }

    @Test
    fun sessionIdNeedsConsentAndLiveSession() {
        val replies = ArrayList<Bundle?>()
        // Collects each reply bundle in order; a null reply is kept as null so its position still
        // shows which request it answered.
        val receiver = object : zzdq { override fun zza(bundle: Bundle?) { replies.add(bundle) } }
        // Kind 8 takes the reply receiver before the frontend, unlike the two-argument helper; the
        // first request comes while the session is live and consent allows it.
        run(TaskRunnable(8, receiver, core.frontend))
        assertEquals(prefs.sessionId.get(), replies[0]!!.getLong("result"))
        // Setting the last activity to zero makes the session count as no longer live for the next
        // request.
        run { prefs.lastSessionActivity.set(0L) }
        run(TaskRunnable(8, receiver, core.frontend))
        // These consent settings deny analytics storage, which the later log check confirms.
        run { prefs.setConsentSettings(ConsentSettings.parse("-0", 0)) }
        run(TaskRunnable(8, receiver, core.frontend))
        // The reply to the expired-session request and the reply to the consent-denied request are
        // both null.
        assertEquals(listOf(null, null), replies.drop(1))
        assertTrue(ShadowLog.getLogsForTag("FA").any { it.msg == "Analytics storage consent denied; will not get session id" })
    }

    @Test
    fun measurementEnabledIsStored() {
        // Kind 10 with false turns measurement off, and the core reports it at once.
        run(TaskRunnable(10, false, core.frontend))
        assertFalse(core.isEnabled())
        run { prefs.lastSessionActivity.set(0L) }
        // Starting an activity while measurement is off must not record session activity.
        Robolectric.buildActivity(Activity::class.java).setup()
        // The empty task is waited on so that worker work queued by the activity start has run
        // before the preference is read.
        run {}
        assertEquals(0L, prefs.lastSessionActivity.get())
        run(TaskRunnable(10, true, core.frontend))
        // Turning measurement back on updates the core and also persists "measurement_enabled" in
        // the shared preferences.
        assertTrue(core.isEnabled() && prefs.preferences.getBoolean("measurement_enabled", false))
    }

    @Test
    fun scheduledTaskRunsOnceOnTheWorker() {
        var runs = 0
        val task = object : ScheduledTask(core, core.frontend) {
            // Counts a run only when it happens on the worker thread, so a run on the main thread
            // would leave the count at zero.
            override fun runTask() { if (core.scheduler.isWorkerThread()) runs++ }
        }
        task.schedule(100)
        // The second schedule call comes before the first has fired, and the test expects a single
        // run from the two calls.
        task.schedule(100)
        // Moving the main looper clock 100 ms fires the delayed post, which hands the task to the
        // worker.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        // Waiting on an empty task lets the handed-over run finish before the count is checked.
        run {}
        assertEquals(1, runs)
    }
}
