/*
 * Reads configuration from three places. The manifest meta-data is loaded lazily once, flags come
 * from ConfigFlags, and a system property is read by reflection when the object is built. Boolean
 * meta-data comes back null when the key is absent, and consent defaults turn that into
 * UNINITIALIZED.
 */
package measurement

import android.content.pm.PackageManager
import android.os.Bundle

/** Measurement configuration: the app's manifest meta-data, flags and the debug app property. */
class MeasurementConfig(core: MeasurementCore) : MeasurementScope(core) {

    /** The package named by the system property debug.firebase.analytics.app, or "". */
    @JvmField val debugPackage: String = systemProperty("debug.firebase.analytics.app")

    /** The application's meta-data Bundle from the PackageManager, read once; null when it can't be read. */
    private val loadedMetadata: Bundle? by lazy {
        // lazy runs this block once, on first use, and caches even a null result, so a failed load
        // is not retried.
        val packageManager = core.context.packageManager
        if (packageManager == null) {
            getLogger().error.log("Failed to load metadata: PackageManager is null")
            return@lazy null
        }
        try {
            packageManager.getApplicationInfo(core.context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            getLogger().error.log("Failed to load metadata: Package name not found", e)
            null
        }
    }

    fun getMetadata(): Bundle? = loadedMetadata

    fun getBooleanMetadata(key: String): Boolean? {
        val metadata = getMetadata() ?: return null
        // containsKey tells an absent key from a false one, since getBoolean returns false for
        // both.
        return if (metadata.containsKey(key)) metadata.getBoolean(key) else null
    }

    /** A manifest consent default: absent is UNINITIALIZED; DMA types read the same way. */
    fun getConsentStatus(key: String, dmaType: Boolean): ConsentStatus = ConsentStatus.of(getBooleanMetadata(key))

    fun isEnabled(appId: String?, flag: ConfigFlags.Flag<Boolean>): Boolean = flag.get(appId)

    /** Service mode: measurement runs inside the measurement service's own package. */
    fun isServiceMode(): Boolean = core.context.packageName == "com.google.android.gms"

    /**
     * android.os.SystemProperties is not in the public SDK, so it is reached by reflection; any
     * failure, such as the class being absent off-device, yields "".
     */
    private fun systemProperty(name: String): String = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java, String::class.java)
            .invoke(null, name, "") as String
    } catch (e: Exception) {
        ""
    }
}
