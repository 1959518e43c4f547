/*
 * A value handed to the service client, written to and read from a Parcel field by field.
 */
package measurement

import android.os.Parcel

/** What the client tells the service about the app (client.createAppInfo). */
data class AppInfo(
    val packageName: String,
    val googleAppId: String?,
    val versionName: String?,
    val dmaConsent: String?,
    val appInstanceId: String?
) {
    fun writeTo(parcel: Parcel) {
        // This order is the layout readFrom expects, so the two must change together.
        parcel.writeString(packageName)
        parcel.writeString(googleAppId)
        parcel.writeString(versionName)
        parcel.writeString(dmaConsent)
        parcel.writeString(appInstanceId)
    }

    companion object {
        /**
         * packageName must not be null here, or readFrom throws NullPointerException.
         */
        fun readFrom(parcel: Parcel) = AppInfo(parcel.readString()!!, parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString())
    }
}
