/*
 * Turns TCF preference changes into a delayed run of the frontend's TCF task.
 */
package measurement

import android.content.SharedPreferences

/** Watches the default SharedPreferences: a changed TCF key (IABTCF_...) schedules the frontend's TCF task. */
class TcfPreferenceListener : SharedPreferences.OnSharedPreferenceChangeListener {
    @JvmField var frontend: MeasurementFrontend? = null

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // A null key or a null frontend does nothing; otherwise the task is scheduled 500 ms out.
        if (key != null && key.startsWith("IABTCF_")) frontend?.tcfTask?.schedule(500L)
    }
}
