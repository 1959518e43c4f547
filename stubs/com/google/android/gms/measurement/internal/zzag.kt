// Stand-in for Google Play services' conditional user property: only what this project calls.
package com.google.android.gms.measurement.internal

/** A conditional user property: a the app's package, c the property. */
class zzag(@JvmField val a: String?, @JvmField val c: Value) {
    /** The property's name and R() its value, null to remove it. */
    class Value(@JvmField val name: String, private val value: Any?) {
        fun R(): Any? = value
    }
}
