/*
 * A plain Future plus listeners, each run on the executor it was added with.
 */
package futures

import java.util.concurrent.Executor
import java.util.concurrent.Future

/** A Future whose listeners run, each on its executor, once it completes. */
interface ResultFuture : Future<Any?> {
    fun addListener(listener: Runnable, executor: Executor)
}
