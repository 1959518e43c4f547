/*
 * Wraps measurement's SharedPreferences in typed accessors. Small inner classes each bind one key
 * to the preferences object, and named methods handle values with their own encoding: consent
 * settings, the enabled flag and trigger timestamps. Every accessor reads preferences, which is
 * assigned only when the start opens the file, so any call before that throws
 * UninitializedPropertyAccessException. All writes use apply, so they are visible in memory at
 * once and reach disk asynchronously.
 */
package measurement

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.SparseArray
import org.json.JSONObject

/** Measurement's stored state, in the SharedPreferences file com.google.android.gms.measurement.prefs. */
class MeasurementPrefs(core: MeasurementCore) : MeasurementScope(core) {
    /** Opened by the start (kind 4). */
    lateinit var preferences: SharedPreferences
    @JvmField var hasBeenOpened = false
    lateinit var timedPreference: TimedPreference

    @JvmField val firstOpenTime = LongPref("first_open_time", 0L)
    @JvmField val appInstanceId = StringPref("app_instance_id")
    @JvmField val personalizedAdsSetting = StringPref("allow_personalized_ads")
    @JvmField val migrationState = StringPref("consent_migration_state")
    @JvmField val rolloutState = StringPref("rollout_state")
    @JvmField val defaultParameters = BundlePref("default_event_parameters")
    @JvmField val initCompleted = BooleanPref("init_completed", false)
    @JvmField val sessionId = LongPref("session_id", 0L)
    @JvmField val lastSessionActivity = LongPref("last_session_activity", 0L)
    @JvmField val tcfData = StringPref("stored_tcf_data")
    @JvmField val dmaConsentSettings = StringPref("dma_consent_settings")

    fun getSharedPreferences(): SharedPreferences = preferences

    /** The app's default SharedPreferences, where a consent management platform keeps its TCF data. */
    fun getDefaultSharedPreferences(): SharedPreferences =
        core.context.getSharedPreferences(core.context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun getConsentSettings(): ConsentSettings =
        ConsentSettings.parse(preferences.getString("consent_settings", null), preferences.getInt("consent_source", 100))

    fun setConsentSettings(consent: ConsentSettings) {
        // Both keys go in one edit, so the stored source always matches the settings written with
        // it.
        preferences.edit().putString("consent_settings", consent.serialized).putInt("consent_source", consent.source).apply()
    }

    fun getMeasurementEnabled(): Boolean? =
        if (preferences.contains("measurement_enabled")) preferences.getBoolean("measurement_enabled", true) else null

    fun setMeasurementEnabled(enabled: Boolean?) {
        val editor = preferences.edit()
        if (enabled == null) editor.remove("measurement_enabled") else editor.putBoolean("measurement_enabled", enabled)
        editor.apply()
    }

    fun setDeferredCollection(deferred: Boolean) {
        preferences.edit().putBoolean("deferred_analytics_collection", deferred).apply()
    }

    /** A session has expired once no activity was seen for the session timeout. */
    fun isSessionExpired(now: Long): Boolean =
        now - lastSessionActivity.get() > ConfigFlags.sessionTimeout.get(null)

    /** The newest trigger timestamp handled for each trigger source, stored as "source=time,...". */
    fun getTriggerTimestamps(): SparseArray<Long> {
        val timestamps = SparseArray<Long>()
        // "3=150,5=50" gives {3=150, 5=50}. An empty or absent string yields no entries, an entry
        // without exactly one '=' is skipped, and a non-numeric part throws NumberFormatException.
        preferences.getString("trigger_timestamps", null)?.split(",")?.forEach {
            val parts = it.split("=")
            if (parts.size == 2) timestamps.put(parts[0].toInt(), parts[1].toLong())
        }
        return timestamps
    }

    fun setTriggerTimestamps(timestamps: SparseArray<Long>) {
        // SparseArray keeps its keys in ascending order, so the text is written sorted by key; an
        // empty array writes "".
        val text = (0 until timestamps.size()).joinToString(",") { "${timestamps.keyAt(it)}=${timestamps.valueAt(it)}" }
        preferences.edit().putString("trigger_timestamps", text).apply()
    }

    inner class LongPref(private val key: String, private val default: Long) {
        fun get(): Long = preferences.getLong(key, default)
        fun set(value: Long) = preferences.edit().putLong(key, value).apply()
    }

    inner class StringPref(private val key: String) {
        fun get(): String? = preferences.getString(key, null)
        /**
         * Setting null removes the key.
         */
        fun set(value: String?) = preferences.edit().putString(key, value).apply()
    }

    inner class BooleanPref(private val key: String, private val default: Boolean) {
        fun get(): Boolean = preferences.getBoolean(key, default)
        fun set(value: Boolean) = preferences.edit().putBoolean(key, value).apply()
    }

    /** A Bundle kept as a JSON object, its values read as strings. */
    inner class BundlePref(private val key: String) {
        fun getBundle(): Bundle? {
            // A missing key returns null before any parsing, and text that is not JSON throws
            // JSONException. JSONObject.getString turns a stored number such as 5 into "5".
            val json = JSONObject(preferences.getString(key, null) ?: return null)
            return Bundle().apply { json.keys().forEach { putString(it, json.getString(it)) } }
        }
    }
}
