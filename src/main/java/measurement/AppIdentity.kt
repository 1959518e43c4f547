/*
 * Keeps the app's identity fields, which are filled from outside and read through getters that
 * call checkInitialized first. reset marks a new user. It stamps resetTime, clears the app
 * instance id both in the prefs and in the frontend, and logs the time.
 */
package measurement

/** Who the app is: package, installer, label, version, its ids and the safelisted events. */
class AppIdentity(core: MeasurementCore) : MeasurementScope(core) {
    @JvmField var resetTime = 0L
    @JvmField var externalId: String? = null
    @JvmField var creationTimestamp = 0L
    @JvmField var packageName: String? = null
    @JvmField var installerPackageName: String? = null
    @JvmField var versionName: String? = null
    @JvmField var versionCode = 0
    @JvmField var appName: String? = null
    @JvmField var installTimestamp = 0L
    @JvmField var googleAppId: String? = null
    @JvmField var admobAppId: String? = null
    @JvmField var safelistedEvents: List<String>? = null
    @JvmField var instantApp = 0

    /** Counts the identity among the components the start must bring up. */
    fun initialize() = register()

    fun getAppPackageName(): String? {
        checkInitialized()
        return packageName
    }

    fun getGoogleAppId(): String? {
        checkInitialized()
        return googleAppId
    }

    /** A new user: the reset time is now and the app instance id is dropped. */
    fun reset() {
        // Wall-clock milliseconds, so a change to the device clock shifts it.
        resetTime = System.currentTimeMillis()
        // Both the stored copy and the frontend's copy are cleared; leaving either one would keep
        // the old id in use.
        getPrefs().appInstanceId.set(null)
        core.frontend.applyStoredId(null)
        getLogger().verbose.log("App identity reset", resetTime)
    }
}
