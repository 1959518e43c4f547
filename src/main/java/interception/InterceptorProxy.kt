/*
 * A fun interface, so a Kotlin lambda can serve as the interceptor.
 */
package interception

import android.os.Bundle

/** The app's event interceptor as the frontend holds it (set once, kind 12). */
fun interface InterceptorProxy {
    fun interceptEvent(origin: String, name: String, params: Bundle, timestampMillis: Long)
}
