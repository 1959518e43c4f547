/*
 * Checks TokenRefresher scheduling for a Firebase app looked up by name. When the app's auth has a
 * user, a refresh starts, fails because no sign-in service is present and is run again after
 * RETRY_DELAY_MS. With no user nothing is logged, and an empty app name is rejected.
 */
package tokens

import android.os.Looper.getMainLooper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import firebase.AppRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TokenRefresherTest {
    private fun logs() = ShadowLog.getLogsForTag("TokenRefresher").map { it.msg }

    @Test
    fun refreshStartsAndFailureGoesBackToRefresher() {
        // Plants a user on this app's auth instance so a refresh is attempted.
        FirebaseAuth.getInstance(AppRegistry.getInstance("signed-in")).f = FirebaseUser()
        TokenRefresher().schedule("signed-in")
        shadowOf(getMainLooper()).idle()
        val once = listOf("Token refreshing started", "Token refresh failed: No sign-in service")
        assertEquals(once, logs())
        // Moving the clock by the retry delay repeats the same start-and-fail pair once.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(TokenRefresher.RETRY_DELAY_MS))
        assertEquals(once + once, logs())
    }

    @Test
    fun noUserOrNoAppId() {
        // This app has no user, so scheduling logs nothing.
        TokenRefresher().schedule("signed-out")
        shadowOf(getMainLooper()).idle()
        assertEquals(emptyList<String>(), logs())
        assertThrows(IllegalArgumentException::class.java) { TokenRefresher().schedule("") }
    }
}
