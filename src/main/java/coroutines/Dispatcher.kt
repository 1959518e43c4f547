/*
 * A context element found by its companion key, so context[Dispatcher] finds any subclass placed
 * in a context.
 */
package coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** The element of a coroutine context that runs its continuations' resumptions. */
abstract class Dispatcher : AbstractCoroutineContextElement(Dispatcher) {
    abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /**
     * Passed to the superclass as the key, so a context holds at most one Dispatcher.
     */
    companion object Key : CoroutineContext.Key<Dispatcher>
}
