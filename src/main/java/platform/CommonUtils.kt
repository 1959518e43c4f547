/*
 * Asks the package wrapper whether the app runs as an instant app.
 */
package platform

import android.content.Context

/** Small platform checks. */
object CommonUtils {
    @JvmStatic
    fun isInstantApp(context: Context): Boolean = PackageWrappers.of(context).isInstantApp()
}
