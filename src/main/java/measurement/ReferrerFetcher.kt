/*
 * Binds to the store's install referrer service by explicit component and returns the
 * ReferrerConnection, whose callback carries the rest of the work.
 */
package measurement

import android.content.ComponentName
import android.content.Context
import android.content.Intent

/** Asks the Play Store's install referrer service about a package, through a ReferrerConnection. */
class ReferrerFetcher(@JvmField val core: MeasurementCore) {
    fun fetch(packageName: String): ReferrerConnection {
        val connection = ReferrerConnection(this, packageName)
        val intent = Intent(ACTION).setComponent(ComponentName(STORE_PACKAGE, SERVICE_CLASS))
        // A failed bind is only logged. The connection is still returned, and since the platform
        // never calls onServiceConnected for it, its request stays null.
        if (!core.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            core.logger.error.log("Failed to bind to Install Referrer Service")
        }
        return connection
    }

    companion object {
        const val ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"
        const val STORE_PACKAGE = "com.android.vending"
        const val SERVICE_CLASS = "com.google.android.finsky.externalreferrer.GetInstallReferrerService"
    }
}
