/*
 * Holds one engagement timer whose start time other threads may read.
 */
package measurement

import android.os.SystemClock

/** Tracks engagement: its timer starts when measurement starts collecting. */
class SessionTracker(core: MeasurementCore) : MeasurementScope(core) {
    @JvmField val timer = Timer()

    class Timer {
        // Volatile so that a read on another thread sees the latest start; it is 0 until start
        // runs, then elapsedRealtime, which keeps counting through deep sleep.
        @Volatile @JvmField var startedAt = 0L

        fun start() {
            startedAt = SystemClock.elapsedRealtime()
        }
    }
}
