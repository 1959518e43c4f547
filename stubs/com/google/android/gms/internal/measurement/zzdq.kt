// Stand-in for Google Play services' measurement reply receiver: only what this project calls.
package com.google.android.gms.internal.measurement

import android.os.Bundle

/** Receives a reply Bundle, or null when there is nothing to return. */
interface zzdq {
    fun zza(bundle: Bundle?)
}
