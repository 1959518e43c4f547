/*
 * Drives TaskRunnable kinds and the futures and executor helpers with executors the test controls.
 * direct runs work inline, so callbacks land before the call returns, and Pending keeps work until
 * the test runs it. Each test traces one path: callbacks and continuations fed by futures that are
 * already done or complete later, undispatched resumption, ordered and bounded execution with
 * failures, and storing into a holder.
 */
package app.analytics

import channels.ChannelSignal
import coroutines.Dispatcher
import coroutines.ResumableContinuation
import dispatching.BoundedDispatcher
import executor.OrderedExecutor
import executor.WorkerState
import futures.SettableResultFuture
import holders.ValueHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.logging.Handler
import java.util.logging.LogRecord
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class TaskRunnableFuturesTest {
    private val direct = Executor { it.run() }

    /** Records what it is handed and never runs it. */
    private class Pending : Dispatcher(), Executor {
        val tasks = ArrayList<Runnable>()
        override fun dispatch(context: CoroutineContext, block: Runnable) { tasks += block }
        override fun execute(command: Runnable) { tasks += command }
    }

    /**
     * Wraps a continuation that appends every Result it is resumed with, so the tests can read
     * outcomes in order.
     */
    private fun recorder(context: CoroutineContext, seen: MutableList<Result<Any?>>) =
        ResumableContinuation(Continuation(context) { seen += it })

    @Test
    fun callbackGetsValueCauseOrCancellation() {
        val seen = ArrayList<Any?>()
        val callback = object : ResultCallback {
            override fun onSuccess(result: Any?) { seen += result }
            override fun onFailure(t: Throwable) { seen += t }
        }
        val ok = SettableResultFuture()
        FutureResults.addCallback(ok, object : ResultCallback by callback {
            // This callback throws on success, yet the second callback still gets the value, so
            // one throwing callback doesn't stop the others.
            override fun onSuccess(result: Any?) = throw IllegalStateException("logged")
        }, direct)
        FutureResults.addCallback(ok, callback, direct)
        // Nothing runs before the future completes.
        assertTrue(seen.isEmpty())
        assertTrue(ok.set("v"))
        val cause = IOException()
        val failed = SettableResultFuture().apply { setException(cause) }
        // Futures that are already done run the callback at once, which fixes the order: value,
        // cause, then cancellation.
        FutureResults.addCallback(failed, callback, direct)
        val cancelled = SettableResultFuture().apply { cancel(false) }
        FutureResults.addCallback(cancelled, callback, direct)
        assertEquals("v", seen[0])
        assertSame(cause, seen[1])
        assertTrue(seen[2] is CancellationException)
        assertEquals("TaskRunnable,$callback", TaskRunnable(0, callback, ok, false).toString())
    }

    @Test
    fun chainedFutureFollowsInput() {
        val input = SettableResultFuture()
        val chained = ChainedFuture(input, direct)
        input.set(5)
        assertEquals(5, chained.get())
        // Once the input completes, the chained future drops its reference to it.
        assertNull(chained.inputFuture)

        val cause = IOException()
        val failed = ChainedFuture(SettableResultFuture().apply { setException(cause) }, direct)
        try {
            failed.get()
            fail()
        } catch (e: ExecutionException) {
            // The input's own cause comes through as the cause of the ExecutionException.
            assertSame(cause, e.cause)
        }
        assertTrue(ChainedFuture(SettableResultFuture().apply { cancel(true) }, direct).isCancelled)
    }

    @Test
    fun futureResumesContinuation() {
        val seen = ArrayList<Result<Any?>>()
        val cause = IOException()
        val futures = listOf(
            SettableResultFuture(),
            SettableResultFuture().apply { setException(cause) },
            SettableResultFuture().apply { cancel(false) },
        )
        for (future in futures) future.addListener(TaskRunnable(27, recorder(EmptyCoroutineContext, seen), future, false), direct)
        // The failed and cancelled futures were already done, so their listeners ran at
        // addListener; the pending future adds its value last, as seen[2].
        assertEquals(2, seen.size)
        futures[0].set("v")
        assertSame(cause, seen[0].exceptionOrNull())
        assertTrue(seen[1].exceptionOrNull() is CancellationException)
        assertEquals("v", seen[2].getOrNull())
    }

    @Test
    fun resumeUndispatchedResumesOnCallingThread() {
        val dispatcher = Pending()
        val seen = ArrayList<Result<Any?>>()
        TaskRunnable(24, recorder(dispatcher, seen), dispatcher, false).run()
        val signal = ChannelSignal()
        TaskRunnable(25, signal, recorder(dispatcher, seen), false).run()
        assertEquals(2, seen.size)
        assertSame(signal, seen[1].getOrNull())
        // An empty task list shows that neither kind handed work to the dispatcher: both resumed
        // on this thread.
        assertTrue(dispatcher.tasks.isEmpty())
    }

    @Test
    fun orderedExecutorRunsTasksInOrder() {
        val pool = Pending()
        val executor = OrderedExecutor(pool)
        val order = ArrayList<String>()
        executor.execute(object : Runnable {
            override fun run() {
                order += "a"
                pool.tasks[1].run() // a second worker finds it RUNNING and returns
                assertEquals("SequentialExecutorWorker{running=a}", pool.tasks[0].toString())
                order += "a done"
            }

            override fun toString() = "a"
        })
        executor.execute { order += "b" }
        // Two submissions give two pool tasks; the first runs both a and b, while the second finds
        // the worker busy.
        assertEquals(2, pool.tasks.size)
        pool.tasks[0].run()
        assertEquals(listOf("a", "a done", "b"), order)
        // One worker pass drained both tasks, so runCount is 1.
        assertEquals(1L, executor.runCount)
        assertEquals("SequentialExecutorWorker{state=IDLE}", pool.tasks[0].toString())
    }

    @Test
    fun orderedExecutorSurvivesFailuresAndKeepsInterrupt() {
        val pool = Pending()
        val executor = OrderedExecutor(pool)
        var interruptedInB = true
        val logged = ArrayList<Throwable>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.thrown }
            override fun flush() {}
            override fun close() {}
        }
        OrderedExecutor.log.addHandler(handler)
        // The interrupt set here must not reach the later tasks.
        executor.execute { Thread.currentThread().interrupt(); throw IllegalStateException("logged") }
        executor.execute { throw IOException("checked") }
        executor.execute { interruptedInB = Thread.currentThread().isInterrupted }
        pool.tasks[0].run()
        // The third task saw no interrupt, yet the flag is back on this thread after the run;
        // Thread.interrupted also clears it, so later tests start clean.
        assertTrue(!interruptedInB && Thread.interrupted())
        OrderedExecutor.log.removeHandler(handler)
        // The unchecked and the checked exception were both logged, and neither stopped the queue.
        assertEquals(listOf("logged", "checked"), logged.map { it.message })

        executor.execute { throw AssertionError("error") }
        try {
            // An Error escapes the worker's run, yet the executor still returns to IDLE and counts
            // a second run.
            pool.tasks[2].run()
            fail()
        } catch (e: AssertionError) {
            assertEquals("error", e.message)
        }
        assertEquals(WorkerState.IDLE, executor.state)
        assertEquals(2L, executor.runCount)
    }

    @Test
    fun boundedDispatcherRunsBatchesOf16() {
        val pool = Pending()
        val bounded = BoundedDispatcher(pool, 1)
        val caught = ArrayList<Throwable>()
        var ran = 0
        val boom = RuntimeException()
        // With parallelism 1 and 40 tasks, each pool task runs at most 16 and then resubmits,
        // giving totals of 16, 32 and 40.
        repeat(40) { i -> bounded.dispatch(bounded, Runnable { ran++; if (i == 3) throw boom }) }
        val thread = Thread.currentThread()
        // The exception from task 3 goes to the current thread's uncaught handler and the batch
        // goes on; the finally block restores the handler.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> caught += e }
        try {
            for (expected in listOf(16, 32, 40)) {
                pool.tasks.removeAt(0).run()
                assertEquals(expected, ran)
            }
        } finally {
            thread.uncaughtExceptionHandler = null
        }
        // After the last, partial batch nothing is resubmitted.
        assertTrue(pool.tasks.isEmpty())
        assertEquals(listOf(boom), caught)
    }

    @Test
    fun otherKindStoresTarget() {
        val holder = ValueHolder()
        // Kind 29 stores its first argument into the holder's value.
        TaskRunnable(29, "v", holder, false).run()
        assertEquals("v", holder.value)
    }
}
