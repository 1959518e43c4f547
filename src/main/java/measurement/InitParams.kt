/*
 * Carries what the app passes at start; @JvmOverloads gives Java callers a constructor for each
 * leading subset of arguments.
 */
package measurement

import android.os.Bundle

/** What the app hands measurement at start: its init configuration and optional preset ids. */
class InitParams @JvmOverloads constructor(
    @JvmField val initConfig: InitConfig? = null,
    @JvmField val presetAppId: String? = null,
    @JvmField val resourcePackage: String? = null,
) {
    /**
     * Taken when the object is built, not when measurement starts.
     */
    @JvmField val creationTimestamp = System.currentTimeMillis()
}

/** The init configuration: the origin and the consent bundle. */
class InitConfig(@JvmField val origin: String?, @JvmField val consentBundle: Bundle?)
