/*
 * Creates a fresh wrapper for each call. Below API 26, isInstantApp answers false without asking
 * the PackageManager, whose property exists only from that level.
 */
package platform

import android.content.Context

/** Hands out a wrapper over a context's PackageManager. */
object PackageWrappers {
    @JvmStatic
    fun of(context: Context): PackageWrapper = PackageWrapper(context)
}

/** Questions about the app's own package. */
class PackageWrapper(private val context: Context) {
    /** Whether the app runs as an instant app (API level 26 and up). */
    fun isInstantApp(): Boolean =
        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && context.packageManager.isInstantApp
}
