// Stand-in for Google Play services' measurement feature flag: only what this project calls.
package com.google.android.gms.internal.measurement

object zzoy {
    /** The trigger URI feature is compiled in. */
    @JvmStatic
    fun zza(): Boolean = true
}
