package reader

import futures.AbstractResultFuture
import futures.Cancellation
import futures.Failure
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

/** Reads the header-and-field-id layout that ParcelCreators decodes, and done futures' values. */
object ParcelReader {

    /** The value of a done future: its result, or ExecutionException for a failure. */
    @JvmStatic
    fun getFutureValue(future: AbstractResultFuture): Any? = when (val value = future.value) {
        is Cancellation -> throw CancellationException("Task was cancelled.").apply { initCause(value.cause) }
        is Failure -> throw ExecutionException(value.cause)
        AbstractResultFuture.NULL -> null
        else -> value
    }
}
