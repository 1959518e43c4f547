/*
 * A registry of named flags, each holding a volatile override over a fixed default.
 */
package measurement

/** Measurement's flags, each with its default until a value is set. */
object ConfigFlags {
    class Flag<T>(@JvmField val name: String, private val default: T) {
        /**
         * Volatile so that a value set on one thread is seen by readers on others; null means
         * unset.
         */
        @Volatile private var value: T? = null

        /** The flag's value; flags are the same for every app id here. */
        fun get(appId: String?): T = value ?: default

        fun set(newValue: T?) {
            // Setting null restores the default, since get falls back whenever value is null.
            value = newValue
        }
    }

    /**
     * 3,600,000 ms is one hour; the session timeout below, 1,800,000 ms, is thirty minutes.
     */
    @JvmField val healthMonitorInterval = Flag("health_monitor_interval_ms", 3_600_000L)
    @JvmField val clientUploadEligibility = Flag("client_upload_eligibility", false)
    @JvmField val uploadDelay = Flag("upload_delay_ms", 5_000L)
    @JvmField val triggerUris = Flag("trigger_uris", true)
    @JvmField val triggerFetchDelaySeconds = Flag("trigger_fetch_delay_seconds", 30)
    @JvmField val sessionTimeout = Flag("session_timeout_ms", 1_800_000L)
    @JvmField val consentMigration = Flag("consent_migration", true)
}
