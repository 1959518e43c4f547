/*
 * params may be null, so implementations must handle that.
 */
package measurement

import android.app.job.JobParameters

/** The upload job service, told when a job's work is done (kind 14). */
interface JobCompletionCallback {
    fun jobFinished(params: JobParameters?)
}
