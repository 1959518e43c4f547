/*
 * A Runnable that, for kind 8, sends the app info and default parameters through client.send under
 * the label "app info"; other kinds do nothing.
 */
package measurement

import android.os.Bundle

/** Sends the app info; kind 8 with the app's default event parameters. */
class AppInfoTask(
    private val client: ServiceClient,
    private val appInfo: AppInfo,
    private val defaultParameters: Bundle?,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            8 -> client.send("app info") { it.sendAppInfo(appInfo, defaultParameters) }
        }
    }
}
