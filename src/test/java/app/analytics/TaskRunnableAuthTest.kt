/*
 * Checks under Robolectric that TaskRunnable kinds 16, 17 and 18 hand their first argument to the
 * given callback. It also checks that MessageSender's posted task reaches the channel, and that a
 * swipe settle task keeps asking for animation frames until the view reaches its target.
 */
package app.analytics

import android.os.Looper.getMainLooper
import android.view.View
import androidx.customview.widget.ViewDragHelper
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.firebase.auth.FirebaseAuth
import firebase.AppRegistry
import firebase.FirebaseFailure
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.auth.U_2
import io.flutter.plugins.firebase.auth.a_2
import messaging.MessageSender
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import verification.VerificationCallbacks

@RunWith(RobolectricTestRunner::class)
class TaskRunnableAuthTest {
    private val auth = FirebaseAuth.getInstance(AppRegistry.getInstance("app"))

    @Test
    fun verificationCallbacksGetFailure() {
        val failure = FirebaseFailure("invalid code")
        var got: FirebaseFailure? = null
        TaskRunnable(16, failure, VerificationCallbacks { got = it }, false).run()
        // assertSame checks that the very object passed in reached the callback, not an equal
        // copy.
        assertSame(failure, got)
    }

    @Test
    fun authStateListenerGetsAuth() {
        var got: FirebaseAuth? = null
        TaskRunnable(17, auth, U_2 { got = it }, false).run()
        assertSame(auth, got)
    }

    @Test
    fun idTokenListenerGetsAuth() {
        var got: FirebaseAuth? = null
        TaskRunnable(18, auth, a_2 { got = it }, false).run()
        assertSame(auth, got)
    }

    @Test
    fun sentMessageReachesChannel() {
        val calls = ArrayList<Any?>()
        MessageSender(MethodChannel({ name, method, args -> calls.addAll(listOf(name, method, args)) }, "messages")).send("hi")
        // Running the main looper until idle executes the posted task, so calls is filled before
        // the assertion.
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf("messages", "sendMessage", "hi"), calls)
    }

    @Test
    fun swipeSettlesFrameByFrameThenStops() {
        val frames = ArrayList<Runnable>()
        // Collecting postOnAnimation actions instead of scheduling them lets the loop below run
        // each frame by hand.
        val view = object : View(RuntimeEnvironment.getApplication()) {
            override fun postOnAnimation(action: Runnable) {
                frames += action
            }
        }
        val behavior = SwipeDismissBehavior<View>()
        TaskRunnable(behavior, view, false).run() // no drag helper: no frame
        behavior.a = ViewDragHelper(view, 35)
        frames += TaskRunnable(behavior, view, false)
        var ran = 0
        // The cap of 10 stops a task that always reposts from looping forever; ran counts only
        // frames taken from a non-empty list.
        while (frames.isNotEmpty() && ran++ < 10) frames.removeAt(0).run()
        assertEquals(35, view.left)
        assertEquals(4, ran) // 10, 20, 30, 35: the last asks for no frame
    }
}
