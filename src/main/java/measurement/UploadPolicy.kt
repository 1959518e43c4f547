/*
 * Decides client-upload eligibility from whether the connected client uses the remote service, and
 * passes upload delays on to the core's job component.
 */
package measurement

import com.google.android.gms.internal.measurement.zzgf

/** Whether the app uploads its data itself (no measurement service on the device) and when. */
class UploadPolicy(core: MeasurementCore) : MeasurementScope(core) {

    fun getEligibility(): zzgf.zzo.zza =
        if (core.getConnectedClient().usesRemoteService()) zzgf.zzo.zza.CLIENT_UPLOAD_INELIGIBLE
        else zzgf.zzo.zza.CLIENT_UPLOAD_ELIGIBLE

    fun scheduleUpload(delayMillis: Long) {
        core.jobComponent.scheduleUpload(delayMillis)
    }
}
