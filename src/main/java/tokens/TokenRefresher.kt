/*
 * Posts token refresh tasks to the main thread. After each failure that
 * TokenRefreshFailureListener reports, it posts the same task again 30 seconds later.
 */
package tokens

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.analytics.TaskRunnable

/** Refreshes the signed-in user's token of an app id on the main thread, again after a failure. */
class TokenRefresher {
    private val handler = Handler(Looper.getMainLooper())

    fun schedule(appId: String) {
        handler.post(TaskRunnable(this, appId))
    }

    /** A failed refresh comes back here: it is logged and the same refresh runs again later. */
    fun onRefreshFailed(refresh: TaskRunnable, e: Exception) {
        logger.debug("Token refresh failed: " + e.message)
        // Reposting the same object keeps its app id, so the retry repeats the original refresh.
        handler.postDelayed(refresh, RETRY_DELAY_MS)
    }

    class Logger(private val tag: String) {
        fun debug(message: String) {
            Log.d(tag, message)
        }
    }

    companion object {
        const val RETRY_DELAY_MS = 30_000L

        @JvmField
        val logger = Logger("TokenRefresher")
    }
}
