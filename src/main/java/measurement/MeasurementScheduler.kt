/*
 * Owns one HandlerThread per core, started as soon as the scheduler is built, and posts work to
 * its looper. Measurement tasks therefore run one at a time, in the order posted. Other components
 * use checkOnWorkerThread to insist they run there.
 */
package measurement

import android.os.Handler
import android.os.HandlerThread

/** The core's worker thread: measurement work runs there, one task at a time. */
class MeasurementScheduler(core: MeasurementCore) : MeasurementScope(core) {
    private val thread = HandlerThread("Measurement Worker").apply { start() }

    @JvmField
    val handler = Handler(thread.looper)

    fun isWorkerThread(): Boolean = Thread.currentThread() === thread

    /**
     * Overrides the scope's version, which goes through core.scheduler, so the check uses this
     * scheduler's own thread.
     */
    override fun checkOnWorkerThread() {
        if (!isWorkerThread()) throw IllegalStateException("Call expected from worker thread")
    }

    fun runOnWorker(task: Runnable) {
        handler.post(task)
    }
}
