/*
 * Defines the calls the client makes on the measurement service, and a binder proxy that carries
 * them to a service in another process. Each proxy method writes the interface token, then its
 * arguments, and sends one synchronous transaction with the method's code. It reads the reply
 * after rethrowing any exception the service wrote. The receiving binder must use the same codes
 * and read the arguments in exactly the order written here.
 */
package measurement

import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import com.google.android.gms.measurement.internal.zzog

/**
 * The measurement service as the client reaches it (client.serviceInterface): UploaderBinder in this
 * process, or MeasurementServiceProxy over a bound service's binder.
 */
interface MeasurementService {
    fun setCurrentScreen(screenId: Long, screenName: String?, screenClass: String?, packageName: String)

    fun sendAppInfo(appInfo: AppInfo, defaultParameters: Bundle?)

    fun setDmaConsent(appInfo: AppInfo)

    fun getAppInstanceId(appInfo: AppInfo): String?

    fun getTriggerUris(appInfo: AppInfo): List<zzog>

    companion object {
        const val DESCRIPTOR = "measurement.MeasurementService"
        // The codes are consecutive from FIRST_CALL_TRANSACTION, so reordering these changes the
        // numbers both sides must agree on.
        const val SET_CURRENT_SCREEN = IBinder.FIRST_CALL_TRANSACTION
        const val SEND_APP_INFO = IBinder.FIRST_CALL_TRANSACTION + 1
        const val SET_DMA_CONSENT = IBinder.FIRST_CALL_TRANSACTION + 2
        const val GET_APP_INSTANCE_ID = IBinder.FIRST_CALL_TRANSACTION + 3
        const val GET_TRIGGER_URIS = IBinder.FIRST_CALL_TRANSACTION + 4
    }
}

/**
 * Each call written to a Parcel and sent through the bound binder; the reply holds a String or null,
 * or for the trigger request the count, then each trigger's timestamp and source.
 */
class MeasurementServiceProxy(private val remote: IBinder) : MeasurementService {

    /**
     * The reply is read as one String, which is null when the service wrote a null.
     */
    private fun call(code: Int, write: (Parcel) -> Unit): String? = call(code, write, Parcel::readString)

    private fun <T> call(code: Int, write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(MeasurementService.DESCRIPTOR)
            write(data)
            // Flags 0 makes the call wait for the reply rather than return at once.
            remote.transact(code, data, reply, 0)
            // Rethrows an exception the service wrote before any result is read.
            reply.readException()
            return read(reply)
        } finally {
            // Both parcels go back to the pool in finally, also when transact or the read throws.
            reply.recycle()
            data.recycle()
        }
    }

    override fun setCurrentScreen(screenId: Long, screenName: String?, screenClass: String?, packageName: String) {
        call(MeasurementService.SET_CURRENT_SCREEN) {
            it.writeLong(screenId)
            it.writeString(screenName)
            it.writeString(screenClass)
            it.writeString(packageName)
        }
    }

    override fun sendAppInfo(appInfo: AppInfo, defaultParameters: Bundle?) {
        call(MeasurementService.SEND_APP_INFO) {
            appInfo.writeTo(it)
            it.writeBundle(defaultParameters)
        }
    }

    override fun setDmaConsent(appInfo: AppInfo) {
        call(MeasurementService.SET_DMA_CONSENT) { appInfo.writeTo(it) }
    }

    override fun getAppInstanceId(appInfo: AppInfo): String? =
        call(MeasurementService.GET_APP_INSTANCE_ID) { appInfo.writeTo(it) }

    override fun getTriggerUris(appInfo: AppInfo): List<zzog> =
        call(MeasurementService.GET_TRIGGER_URIS, { appInfo.writeTo(it) }) { reply ->
            List(reply.readInt()) { zzog(reply.readLong(), reply.readInt()) }
        }
}
