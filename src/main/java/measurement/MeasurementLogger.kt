/*
 * Writes measurement log lines to android.util.Log under one tag, with one Channel per level.
 * Components reach it through MeasurementScope.getLogger.
 */
package measurement

import android.util.Log

/** Measurement's log, written to android.util.Log under the tag "FA", one channel a level. */
class MeasurementLogger(core: MeasurementCore) : MeasurementScope(core) {

    /** One level: log(message, args...) writes the message and the args, comma-separated. */
    class Channel(private val priority: Int, private val internal: Boolean = false) {
        fun log(message: String, vararg args: Any?) {
            // log("Setting consent(FE)", a, b) writes "Setting consent(FE): a, b"; with no args
            // only the message is written.
            val text = if (args.isEmpty()) message else message + ": " + args.joinToString(", ")
            Log.println(priority, TAG, if (internal) "Internal error: $text" else text)
        }
    }

    @JvmField val error = Channel(Log.ERROR)
    @JvmField val internalError = Channel(Log.ERROR, true)
    @JvmField val warning = Channel(Log.WARN)
    /**
     * notice and warning write at the same WARN priority.
     */
    @JvmField val notice = Channel(Log.WARN)
    @JvmField val info = Channel(Log.INFO)
    @JvmField val debug = Channel(Log.DEBUG)
    @JvmField val verbose = Channel(Log.VERBOSE)

    companion object {
        const val TAG = "FA"

        /** An app id as it goes into a log line, marked so that it reads as an id. */
        @JvmStatic
        fun wrapAppId(appId: String?): Any? = if (appId == null) null else "AppId($appId)"
    }
}
