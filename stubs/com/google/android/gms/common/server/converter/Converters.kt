// Stand-in for Google Play services' field converters: only what this project calls.
package com.google.android.gms.common.server.converter

import android.os.Parcelable
import java.util.ArrayList
import parcel.ParcelCreators

/** A converter wrapper. */
class zaa(@JvmField val versionCode: Int, @JvmField val converter: StringToIntConverter?)

class StringToIntConverter(@JvmField val versionCode: Int, @JvmField val entries: ArrayList<zac>?) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR = ParcelCreators(11) as Parcelable.Creator<StringToIntConverter>
    }
}

/** One converter entry. */
class zac(@JvmField val versionCode: Int, @JvmField val responseEndMarker: String?, @JvmField val versionNumber: Int) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR = ParcelCreators(12) as Parcelable.Creator<zac>
    }
}
