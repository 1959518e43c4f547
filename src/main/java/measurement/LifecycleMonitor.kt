/*
 * Registers itself with the application for activity callbacks and acts only on resumes; the other
 * callbacks are empty.
 */
package measurement

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Watches the app's activities: while collection is enabled, each resumed activity counts as session activity. */
class LifecycleMonitor(private val core: MeasurementCore) : Application.ActivityLifecycleCallbacks {

    /**
     * Does nothing unless the context is the Application itself, since only Application takes
     * these callbacks.
     */
    fun register() {
        (core.context as? Application)?.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        // Taken on the resuming thread, before the hop to the worker, so the session sees when the
        // resume happened.
        val now = System.currentTimeMillis()
        // isEnabled is checked when the worker runs this, not at the moment of the resume.
        core.scheduler.runOnWorker { if (core.isEnabled()) core.frontend.getSessionManager().onActivity(now) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
