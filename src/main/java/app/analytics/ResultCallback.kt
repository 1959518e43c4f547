/*
 * The two outcomes a callback can see: a result, possibly null, or the failure.
 */
package app.analytics

/** The caller's receiver for a future's outcome (see FutureResults.addCallback). */
interface ResultCallback {
    fun onSuccess(result: Any?)

    fun onFailure(t: Throwable)
}
