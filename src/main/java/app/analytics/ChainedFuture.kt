/*
 * A future that takes on another future's outcome. The constructor hooks a kind-1 TaskRunnable,
 * holding this future and the input, onto input's listeners, to run on executor.
 */
package app.analytics

import futures.AbstractResultFuture
import futures.ResultFuture
import java.util.concurrent.Executor

/**
 * A future that takes on input's outcome: a TaskRunnable of kind 1, run on executor once input
 * completes, completes it through completer and drops inputFuture.
 */
class ChainedFuture(input: ResultFuture, executor: Executor) : AbstractResultFuture() {
    @JvmField
    var inputFuture: ResultFuture? = input

    /** What the input's value or failure is set on: this future. */
    @JvmField
    val completer: AbstractResultFuture? = this

    /**
     * Runs after both fields are assigned, so even an input that is already done and runs the
     * listener at once finds them set.
     */
    init {
        input.addListener(TaskRunnable(1, this, input, false), executor)
    }
}
