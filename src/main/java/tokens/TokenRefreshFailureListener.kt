/*
 * Routes a refresh failure to the refresher stored as the task's target; a target of any other
 * type fails the cast.
 */
package tokens

import app.analytics.TaskRunnable
import com.google.android.gms.tasks.OnFailureListener

/** Hands a failed token refresh (kind 0) back to the refresher that scheduled it. */
class TokenRefreshFailureListener(private val refresh: TaskRunnable, private val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        (refresh.target as TokenRefresher).onRefreshFailed(refresh, e)
    }
}
