/*
 * Links a job service to the uploader: onStartJob queues a kind-14 TaskRunnable holding the job
 * parameters and this helper.
 */
package jobs

import android.app.Service
import android.app.job.JobParameters
import app.analytics.TaskRunnable
import measurement.UploadManager

/** The upload job service's work: the job finishes (kind 14) as one of the uploader's pending tasks. */
class JobServiceHelper(@JvmField val service: Service, private val uploader: UploadManager) {
    /** True: the job goes on in the background until jobFinished. */
    fun onStartJob(params: JobParameters): Boolean {
        uploader.schedule(TaskRunnable(14, params, this, false))
        // Under the JobService contract, returning true leaves jobFinished to be called later, not
        // here.
        return true
    }
}
