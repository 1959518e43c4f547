package coroutines

import kotlin.coroutines.CoroutineContext

/**
 * Routes exceptions from tasks to the current thread's uncaught-exception handler.
 */
object ExceptionHandling {
    /** Hands an exception that a task run in context threw to the thread's uncaught-exception handler. */
    fun handleException(context: CoroutineContext, exception: Throwable) {
        val thread = Thread.currentThread()
        // When no handler is set, getUncaughtExceptionHandler returns the thread's group, so a
        // live thread always has one.
        thread.uncaughtExceptionHandler.uncaughtException(thread, exception)
    }
}
