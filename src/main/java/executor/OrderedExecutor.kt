/*
 * execute appends to queue under its lock and starts a kind-21 TaskRunnable on executor only when
 * state is not RUNNING. While it is RUNNING, each new task is left for the worker that is already
 * draining.
 */
package executor

import app.analytics.TaskRunnable
import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.logging.Logger

/**
 * Runs the tasks given to execute one at a time, in order, on executor: its worker (a TaskRunnable
 * of kind 21) drains queue, which also guards state and runCount.
 */
class OrderedExecutor(private val executor: Executor) : Executor {
    @JvmField
    val queue = ArrayDeque<Runnable>()

    @JvmField
    var state = WorkerState.IDLE

    /** How many drains have run. */
    @JvmField
    var runCount = 0L

    override fun execute(task: Runnable) {
        synchronized(queue) {
            queue.add(task)
            // A running worker polls under this lock, so it takes the task.
            if (state == WorkerState.RUNNING) return
        }
        // Started outside the lock, so an executor that runs the worker inline, as the lambda in
        // Example does, does not hold it.
        executor.execute(TaskRunnable(this))
    }

    companion object {
        @JvmField
        val log: Logger = Logger.getLogger(OrderedExecutor::class.java.name)
    }
}
