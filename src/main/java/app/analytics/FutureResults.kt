/*
 * Helpers for ResultFuture: attaching a callback and reading a finished result without giving up
 * on interrupts.
 */
package app.analytics

import futures.ResultFuture
import java.util.concurrent.Executor

object FutureResults {
    /** Once future completes, a TaskRunnable of kind 0 hands its outcome to callback on executor. */
    fun addCallback(future: ResultFuture, callback: ResultCallback, executor: Executor) {
        future.addListener(TaskRunnable(0, callback, future, false), executor)
    }

    /** The result of a future that is already done. */
    fun getDone(future: ResultFuture): Any? {
        // A pending future throws IllegalStateException here instead of blocking.
        check(future.isDone) { "Future was expected to be done: $future" }
        return getUninterruptibly(future)
    }

    /** Waits for the result through interrupts, restoring the interrupt afterwards. */
    fun getUninterruptibly(future: ResultFuture): Any? {
        var interrupted = false
        try {
            // Each interrupt is noted and get is retried, so only a result or the future's own
            // exception ends the loop.
            while (true) {
                try {
                    return future.get()
                } catch (e: InterruptedException) {
                    interrupted = true
                }
            }
        } finally {
            // Re-asserts the interrupt on return and on throw alike, so callers further up still
            // see it.
            if (interrupted) Thread.currentThread().interrupt()
        }
    }
}
