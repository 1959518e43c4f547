/*
 * Base class for measurement components. It gives each one the core's logger, scheduler, utils and
 * prefs, and the register/start pair that feeds the core's counts of expected and started
 * components.
 */
package measurement

/** What every measurement component shares: its core, the core's log and worker. */
open class MeasurementScope(@JvmField val core: MeasurementCore) {

    /** Set once the component has started; a second start throws. */
    @JvmField
    var initialized = false

    /** Checks that the core this component belongs to exists. */
    fun requireCore() {
        MeasurementCore.requireReady(core)
    }

    fun getScheduler(): MeasurementScheduler = core.scheduler

    fun getLogger(): MeasurementLogger = core.logger

    open fun checkOnWorkerThread() {
        getScheduler().checkOnWorkerThread()
    }

    /** Counts this component among those the core expects to start (core.componentCount). */
    fun register() {
        // componentCount is a plain Int, unlike the atomic startedComponents.
        core.componentCount++
    }

    /** Starts the component once: it counts as started and is marked initialized. */
    fun start() {
        // A second start throws before touching the count, so each component adds to
        // startedComponents at most once.
        if (initialized) throw IllegalStateException("Can't initialize twice")
        core.startedComponents.incrementAndGet()
        initialized = true
    }

    fun checkInitialized() {
        if (!initialized) throw IllegalStateException("Not initialized")
    }

    fun getUtils(): MeasurementUtils = core.utils

    fun getPrefs(): MeasurementPrefs = core.prefs
}
