/*
 * Wraps a continuation so it is resumed at most once, whichever of resumeWith, resumeUndispatched
 * or cancel comes first. All three share the resumed flag: the first caller to flip it wins, and
 * the rest return without effect.
 */
package coroutines

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * Resumes delegate once: through the context's Dispatcher when it has one, or at once on the
 * calling thread with resumeUndispatched. Resumes after the first, cancel included, are ignored.
 */
class ResumableContinuation<T>(private val delegate: Continuation<T>) : Continuation<T> {
    private val resumed = AtomicBoolean()

    override val context: CoroutineContext
        get() = delegate.context

    override fun resumeWith(result: Result<T>) {
        // compareAndSet keeps the once-only rule when several threads race to resume.
        if (!resumed.compareAndSet(false, true)) return
        val dispatcher = context[Dispatcher]
        if (dispatcher == null) {
            delegate.resumeWith(result)
        } else {
            // The result is captured in the Runnable, so the dispatcher decides which thread
            // delegate resumes on.
            dispatcher.dispatch(context, Runnable { delegate.resumeWith(result) })
        }
    }

    fun resumeUndispatched(value: T) {
        // Skips the Dispatcher even when the context has one.
        if (resumed.compareAndSet(false, true)) delegate.resume(value)
    }

    /** Resumes delegate with a CancellationException caused by cause. */
    fun cancel(cause: Throwable?) {
        // Goes through resumeWith, so a cancel after a resume does nothing, and a cancel is
        // dispatched like any other failure.
        resumeWith(Result.failure(CancellationException("Continuation was cancelled").apply { initCause(cause) }))
    }
}
