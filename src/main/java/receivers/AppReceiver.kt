/*
 * Reacts to two measurement broadcasts and ignores every other action.
 */
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import measurement.FrontendTask
import measurement.MeasurementCore

/**
 * Hears that trigger URIs or upload batches are available: the first starts a trigger fetch, the
 * second schedules an upload.
 */
class AppReceiver(private val core: MeasurementCore) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.google.android.gms.measurement.TRIGGERS_AVAILABLE" -> {
                core.logger.verbose.log("App receiver notified triggers are available")
                // The trigger fetch runs on a new thread of its own, not the worker, so onReceive
                // returns at once.
                val task = FrontendTask(0)
                task.frontend = core.frontend
                Thread(task).start()
            }
            "com.google.android.gms.measurement.BATCHES_AVAILABLE" -> {
                core.logger.verbose.log("App receiver notified batches are available")
                // Upload scheduling goes through the worker with no delay.
                core.scheduler.runOnWorker { core.getUploadPolicy().scheduleUpload(0L) }
            }
        }
    }
}
