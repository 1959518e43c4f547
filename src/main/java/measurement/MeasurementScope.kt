package measurement

/** What every measurement component shares: its core, the core's log and worker. */
open class MeasurementScope(@JvmField val core: MeasurementCore) {

    /** Set once the component has started; a second start throws. */
    @JvmField
    var initialized = false

    /** Checks that the core this component belongs to exists. */
    fun zzd() {
        MeasurementCore.requireReady(core)
    }

    fun zzl(): MeasurementScheduler = core.scheduler

    fun zzj(): MeasurementLogger = core.logger

    open fun checkOnWorkerThread() {
        zzl().checkOnWorkerThread()
    }

    fun checkInitialized() {
        if (!initialized) throw IllegalStateException("Not initialized")
    }

    fun getUtils(): MeasurementUtils = core.utils

    fun getPrefs(): MeasurementPrefs = core.prefs
}
