/*
 * Posts each message to the main looper as a kind 20 task, which the test shows calling
 * sendMessage with the text.
 */
package messaging

import android.os.Handler
import android.os.Looper
import app.analytics.TaskRunnable
import io.flutter.plugin.common.MethodChannel

/** Sends messages to the Flutter side through its channel, on the main thread as channels require. */
class MessageSender(@JvmField val channel: MethodChannel) {
    fun send(message: String) {
        Handler(Looper.getMainLooper()).post(TaskRunnable(20, this, message, false))
    }
}
