package contexts

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object EmptyContext {
    /** A coroutine context with no elements. */
    @JvmField
    val INSTANCE: CoroutineContext = EmptyCoroutineContext
}
