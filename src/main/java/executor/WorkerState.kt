/*
 * OrderedExecutor.execute starts a new worker unless the state is RUNNING.
 */
package executor

/** Whether a worker of an OrderedExecutor is draining its queue. */
enum class WorkerState {
    IDLE,
    RUNNING,
}
