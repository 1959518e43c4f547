/*
 * frontend must be set before run, or kind 0 throws NullPointerException; other kinds do nothing.
 */
package measurement

/** Frontend work run on a thread of its own: kind 0 fetches the trigger URIs. */
class FrontendTask(private val kind: Int) : Runnable {
    @JvmField var frontend: MeasurementFrontend? = null

    override fun run() {
        if (kind == 0) frontend!!.fetchTriggerUris()
    }
}
