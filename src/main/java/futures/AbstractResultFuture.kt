/*
 * Holds a future's single outcome in value, along with the listeners waiting for it. set,
 * setException and cancel all end in complete. Under the object's lock, complete stores the first
 * outcome, wakes blocked getters and takes the pending listeners; later completions return false.
 * addListener runs a listener at once if the outcome is already there, otherwise keeps it for
 * complete; both paths hand it to its executor outside the lock. get waits on the same monitor,
 * then leaves decoding value to ParcelReader.getFutureValue.
 */
package futures

import reader.ParcelReader
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.logging.Level
import java.util.logging.Logger

/**
 * A ResultFuture completed once through set, setException or cancel. value is null while pending,
 * then the result (NULL for a null result), a Failure or a Cancellation.
 */
abstract class AbstractResultFuture : ResultFuture {
    @Volatile
    @JvmField
    var value: Any? = null

    private val listeners = ArrayList<Pair<Runnable, Executor>>()

    /**
     * null would read as pending, so a null result is stored as NULL.
     */
    open fun set(result: Any?): Boolean = complete(result ?: NULL)

    /**
     * cause must not be null: a null cause throws NullPointerException before anything is stored.
     */
    open fun setException(cause: Throwable?): Boolean = complete(Failure(cause!!))

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean =
        complete(Cancellation(mayInterruptIfRunning, null))

    private fun complete(done: Any): Boolean {
        val toRun: List<Pair<Runnable, Executor>>
        synchronized(this) {
            // The first completion wins: set after cancel, for example, returns false and the
            // Cancellation stays.
            if (value != null) return false
            value = done
            (this as Object).notifyAll()
            // Copied and cleared under the lock, so each listener runs once and addListener runs
            // any later listener itself.
            toRun = ArrayList(listeners)
            listeners.clear()
        }
        // A listener or executor that throws is logged, so the listeners after it still run.
        for ((listener, executor) in toRun) try {
            executor.execute(listener)
        } catch (e: Exception) {
            log.log(Level.SEVERE, "Exception while executing runnable $listener with executor $executor", e)
        }
        return true
    }

    override fun addListener(listener: Runnable, executor: Executor) {
        synchronized(this) {
            // Checked under the lock that complete takes, so each listener is either in the list
            // complete drains or run below, never both.
            if (value == null) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute(listener)
    }

    /**
     * value is volatile, so these reads need no lock.
     */
    override fun isDone(): Boolean = value != null

    override fun isCancelled(): Boolean = value is Cancellation

    override fun get(): Any? {
        synchronized(this) {
            // Waits in a loop because wait can wake without a notify.
            while (value == null) (this as Object).wait()
        }
        return ParcelReader.getFutureValue(this)
    }

    override fun get(timeout: Long, unit: TimeUnit): Any? {
        val deadline = System.nanoTime() + unit.toNanos(timeout)
        synchronized(this) {
            while (value == null) {
                // Recomputed on every pass, so an early wakeup shortens the next wait rather than
                // restarting it; a timeout of 0 on a pending future throws TimeoutException at
                // once.
                val left = deadline - System.nanoTime()
                if (left <= 0) throw TimeoutException()
                TimeUnit.NANOSECONDS.timedWait(this, left)
            }
        }
        return ParcelReader.getFutureValue(this)
    }

    companion object {
        private val log: Logger = Logger.getLogger(AbstractResultFuture::class.java.name)

        /** The value of a future whose result is null. */
        @JvmField
        val NULL = Any()
    }
}
