/*
 * A single static entry point that returns the core's connected service client.
 */
package clients

import measurement.MeasurementCore
import measurement.ServiceClient

/** Finds the service client of a core. */
object ClientLookup {
    @JvmStatic
    fun getClient(core: MeasurementCore): ServiceClient = core.getConnectedClient()
}
