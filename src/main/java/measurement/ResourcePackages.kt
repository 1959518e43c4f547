/*
 * Finds which package holds the app's resources, using the id of the app's label.
 */
package measurement

import android.content.Context

/** Where the app's resources live. */
object ResourcePackages {

    /** The package of the app's label resource, or the app's package when the label is not a resource. */
    @JvmStatic
    fun resolvePackageName(context: Context): String {
        val labelRes = context.applicationInfo.labelRes
        // A labelRes of 0 means the label has no resource id, so the app's own package is used.
        return if (labelRes != 0) context.resources.getResourcePackageName(labelRes) else context.packageName
    }
}
