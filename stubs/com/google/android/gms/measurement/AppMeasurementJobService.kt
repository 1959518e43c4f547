// Stand-in for Google Play services' measurement upload job service: only what this project calls.
package com.google.android.gms.measurement

import android.app.job.JobParameters
import android.app.job.JobService
import measurement.JobCompletionCallback

class AppMeasurementJobService : JobService(), JobCompletionCallback {
    override fun onStartJob(params: JobParameters?): Boolean = false

    override fun onStopJob(params: JobParameters?): Boolean = false

    override fun jobFinished(params: JobParameters?) {
        jobFinished(params, false)
    }
}
