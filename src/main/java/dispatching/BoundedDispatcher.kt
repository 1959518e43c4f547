/*
 * Limits how many blocks run at once on an underlying dispatcher. workers counts the running
 * workers under the queue's lock. dispatch either starts a worker or queues the block. obtainTask
 * either hands over the next block or retires the worker, so the count and the queue always change
 * together.
 */
package dispatching

import app.analytics.TaskRunnable
import coroutines.Dispatcher
import kotlin.coroutines.CoroutineContext

/**
 * Runs blocks through dispatcher on at most parallelism workers (TaskRunnables of kind 28) at once.
 * Blocks beyond that wait in a queue, which the workers take from through obtainTask.
 */
class BoundedDispatcher(@JvmField val dispatcher: Dispatcher, private val parallelism: Int) : Dispatcher() {
    private val queue = ArrayDeque<Runnable>()
    private var workers = 0

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        synchronized(queue) {
            // With parallelism 2 and two workers running, a third block waits here until a worker
            // asks obtainTask for more.
            if (workers == parallelism) {
                queue.addLast(block)
                return
            }
            workers++
        }
        // Called outside the lock, so the lock is not held while the underlying dispatcher works.
        dispatcher.dispatch(this, TaskRunnable(28, this, block, false))
    }

    /** The next queued block, or null when none is left: then the asking worker stops. */
    fun obtainTask(): Runnable? = synchronized(queue) {
        queue.removeFirstOrNull() ?: run {
            // Decremented under the same lock as the empty check, so a block queued right after
            // this finds a free slot and starts a new worker.
            workers--
            null
        }
    }
}
