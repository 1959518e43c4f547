/*
 * Serves measurement calls inside this process, both as a direct interface and through Binder
 * transactions. onTransact unpacks a parcel and calls the matching method. Each method moves its
 * work onto the uploader's worker through onWorker and blocks until it finishes. Conditional
 * properties instead go out as a kind 5 task without waiting.
 */
package measurement

import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import app.analytics.TaskRunnable
import com.google.android.gms.measurement.internal.zzag
import com.google.android.gms.measurement.internal.zzog
import java.util.concurrent.FutureTask

/**
 * The measurement service in this process: each call runs on the uploader's worker. As a Binder it
 * also answers the calls MeasurementServiceProxy sends.
 */
class UploaderBinder(@JvmField val uploader: UploadManager) : Binder(), MeasurementService {

    /** Runs the call on the worker: directly when already there, otherwise posted and waited for. */
    private fun <T> onWorker(call: () -> T): T {
        // Calling straight through on the worker matters: posting from the worker and then waiting
        // would block the very thread that must run the task.
        if (uploader.getScheduler().isWorkerThread()) return call()
        val task = FutureTask(call)
        uploader.getScheduler().runOnWorker(task)
        // Blocks the calling thread until the worker has run the call; an exception thrown by the
        // call arrives wrapped in ExecutionException.
        return task.get()
    }

    override fun setCurrentScreen(screenId: Long, screenName: String?, screenClass: String?, packageName: String) =
        onWorker { uploader.setCurrentScreen(ScreenInfo(screenName, screenClass, screenId), packageName) }

    override fun sendAppInfo(appInfo: AppInfo, defaultParameters: Bundle?) =
        onWorker { uploader.putAppInfo(appInfo) }

    override fun setDmaConsent(appInfo: AppInfo) = onWorker { uploader.putAppInfo(appInfo) }

    override fun getAppInstanceId(appInfo: AppInfo): String? = onWorker { uploader.getAppInstanceId(appInfo) }

    /** No server stands behind this process's service, so it has no triggers to give. */
    override fun getTriggerUris(appInfo: AppInfo): List<zzog> = emptyList()

    /** Sets or (with a null value) removes a conditional user property: kind 5 on the worker. */
    fun setConditionalUserProperty(property: zzag) {
        uploader.getScheduler().runOnWorker(TaskRunnable(5, this, property, false))
    }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Codes outside the range go to Binder's default handling.
        if (code < MeasurementService.SET_CURRENT_SCREEN || code > MeasurementService.GET_TRIGGER_URIS) {
            return super.onTransact(code, data, reply, flags)
        }
        // A parcel whose interface token doesn't match DESCRIPTOR is rejected with
        // SecurityException.
        data.enforceInterface(MeasurementService.DESCRIPTOR)
        var result: String? = null
        // Codes in range other than the four named fall to the else branch, which answers them as
        // an app instance id request.
        when (code) {
            // Reads must follow the sender's write order: id, name, class, then package; a null
            // package fails the non-null assertion.
            MeasurementService.SET_CURRENT_SCREEN ->
                setCurrentScreen(data.readLong(), data.readString(), data.readString(), data.readString()!!)
            MeasurementService.SEND_APP_INFO ->
                sendAppInfo(AppInfo.readFrom(data), data.readBundle(javaClass.classLoader))
            MeasurementService.SET_DMA_CONSENT -> setDmaConsent(AppInfo.readFrom(data))
            MeasurementService.GET_TRIGGER_URIS -> {
                val triggers = getTriggerUris(AppInfo.readFrom(data))
                reply?.writeNoException()
                // Writes the count, then a long and an int per trigger; since getTriggerUris
                // returns an empty list here, the reply holds just the count 0.
                reply?.writeInt(triggers.size)
                for (trigger in triggers) {
                    reply?.writeLong(trigger.b)
                    reply?.writeInt(trigger.c)
                }
                return true
            }
            else -> result = getAppInstanceId(AppInfo.readFrom(data))
        }
        // Calls that return nothing still reply with no exception and a null string, so every
        // in-range reply except triggers has the same shape.
        reply?.writeNoException()
        reply?.writeString(result)
        return true
    }
}
