/*
 * Tells whether the caller is on the main looper's thread, comparing the threads by identity.
 */
package threads

import android.os.Looper

object ThreadChecks {
    @JvmStatic
    fun isMainThread(): Boolean = Looper.getMainLooper().thread === Thread.currentThread()
}
