// Stand-in for Google Play services' measurement trigger: only what this project calls.
package com.google.android.gms.measurement.internal

/** A trigger: b its timestamp, c its source. */
class zzog(@JvmField val b: Long, @JvmField val c: Int)
