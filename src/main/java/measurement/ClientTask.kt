/*
 * A Runnable over a client and an app info; only kind 4 does anything, sending it through
 * client.send under the label "DMA consent".
 */
package measurement

/** A call with a given app info; kind 4 sends its DMA consent (for an older remote service). */
class ClientTask(private val client: ServiceClient, private val appInfo: AppInfo, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            4 -> client.send("DMA consent") { it.setDmaConsent(appInfo) }
        }
    }
}
