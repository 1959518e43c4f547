/*
 * Runs one client call picked by kind and does nothing for other kinds; client must be set before
 * run, since reading an unset lateinit throws.
 */
package measurement

/** A call the client sends the service when it runs; kind 0 sends the stored DMA consent. */
class ServiceTask(private val kind: Int) : Runnable {
    lateinit var client: ServiceClient

    override fun run() {
        when (kind) {
            0 -> ClientTask(client, client.createAppInfo(false), 4).run()
        }
    }
}
