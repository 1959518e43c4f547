// Stand-in for Google Play services' measurement protos: only what this project calls.
package com.google.android.gms.internal.measurement

class zzgf {
    class zzo {
        /** Whether the app may upload its data itself. */
        enum class zza { CLIENT_UPLOAD_ELIGIBLE, CLIENT_UPLOAD_INELIGIBLE }
    }
}
