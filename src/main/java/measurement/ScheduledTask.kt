/*
 * Base for delayed work. The subclass supplies runTask, and schedule records the time and posts
 * the shared TaskRunnable to the main looper after the delay. All runs of one ScheduledTask use
 * that single runnable object.
 */
package measurement

import android.os.Handler
import app.analytics.TaskRunnable

/**
 * Work run once on the worker after a delay: schedule posts its TaskRunnable (kind 2) to the main
 * thread, which moves it to the worker, where runTask runs.
 */
abstract class ScheduledTask(core: MeasurementCore, scope: MeasurementScope) {
    /** When the pending run was scheduled; 0 when none is pending. */
    @Volatile @JvmField var scheduledAt = 0L

    private val logger = core.logger
    private val handler = Handler(core.context.mainLooper)
    private val runnable = TaskRunnable(2, scope, this)

    abstract fun runTask()

    fun schedule(delayMillis: Long) {
        scheduledAt = System.currentTimeMillis()
        // postDelayed returns false when the main looper is quitting; then the task will not run
        // and the failure is only logged.
        if (!handler.postDelayed(runnable, delayMillis)) {
            logger.error.log("Failed to schedule delayed post. time", delayMillis)
        }
    }
}
