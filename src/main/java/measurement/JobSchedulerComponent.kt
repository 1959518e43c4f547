/*
 * Builds a one-off upload job for AppMeasurementJobService and submits it, doing nothing while no
 * JobScheduler is set.
 */
package measurement

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName

/** Schedules uploads with the platform JobScheduler, run by AppMeasurementJobService. */
class JobSchedulerComponent(core: MeasurementCore) : MeasurementScope(core) {
    /** Set by the start; null when the system has none. */
    @JvmField var jobScheduler: JobScheduler? = null

    /** Counts this component among the components the start must bring up. */
    fun initialize() = register()

    fun scheduleUpload(delayMillis: Long) {
        val scheduler = jobScheduler ?: return
        val service = ComponentName(core.context, "com.google.android.gms.measurement.AppMeasurementJobService")
        // The id is the hash of the fixed prefix plus the package name, so every call reuses it
        // and replaces the pending job. The deadline is twice the delay: a 5,000 ms delay lets the
        // job run 5 to 10 seconds later.
        val job = JobInfo.Builder(("measurement-client" + core.context.packageName).hashCode(), service)
            .setMinimumLatency(delayMillis)
            .setOverrideDeadline(delayMillis * 2)
            .build()
        getLogger().verbose.log("Scheduling upload with JobScheduler", delayMillis)
        scheduler.schedule(job)
    }
}
