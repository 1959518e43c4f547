/*
 * A ScheduledTask whose runTask picks a frontend action by kind: 0 fetches the trigger URIs, and
 * any other kind, not only 2, applies the TCF data.
 */
package measurement

/** The frontend's delayed work: kind 0 fetches the trigger URIs, kind 2 applies the TCF data. */
class DelayedTask(private val frontend: MeasurementFrontend, core: MeasurementCore, private val kind: Int) :
    ScheduledTask(core, frontend) {

    override fun runTask() {
        if (kind == 0) frontend.fetchTriggerUris() else frontend.applyTcfData()
    }
}
