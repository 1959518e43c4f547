// Stand-in for Google Play services' measurement upload job service: only what this project calls.
// It hands each job to JobServiceHelper, with the uploader of the process's measurement core.
package com.google.android.gms.measurement

import android.app.job.JobParameters
import android.app.job.JobService
import jobs.JobServiceHelper
import measurement.JobCompletionCallback
import measurement.MeasurementCore

class AppMeasurementJobService : JobService(), JobCompletionCallback {
    override fun onStartJob(params: JobParameters?): Boolean =
        JobServiceHelper(this, MeasurementCore.getInstance(this).uploader).onStartJob(params!!)

    override fun onStopJob(params: JobParameters?): Boolean = false

    override fun jobFinished(params: JobParameters?) {
        jobFinished(params, false)
    }
}
