// Stand-in for Google Play services' server responses: only what this project calls.
package com.google.android.gms.common.server.response

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import parcel.ParcelCreators
import reader.ParcelReader

/**
 * Play services' FastJsonResponse is abstract and writes its fields as JSON; this one only nests
 * Field.
 */
class FastJsonResponse {
    /** A response field: field 1 its name, field 2 its type. */
    class Field(@JvmField val name: String?, @JvmField val type: Int) {
        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<Field> {
                override fun createFromParcel(parcel: Parcel): Field {
                    val end = ParcelReader.readHeader(parcel)
                    var name: String? = null
                    var type = 0
                    while (parcel.dataPosition() < end) {
                        val header = parcel.readInt()
                        when (header and 0xFFFF) {
                            1 -> name = ParcelReader.readString(header, parcel)
                            2 -> type = ParcelReader.readInt(header, parcel)
                            else -> ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                    ParcelReader.skipToEnd(end, parcel)
                    return Field(name, type)
                }

                override fun newArray(size: Int) = arrayOfNulls<Field>(size)
            }
        }
    }
}

/**
 * Not Parcelable, unlike Play services' SafeParcelResponse.
 */
class SafeParcelResponse(@JvmField val versionCode: Int, @JvmField val rawData: Parcel?, @JvmField val mapping: zan?)

/** A field map entry. */
class zam(@JvmField val field: FastJsonResponse.Field?, @JvmField val fieldName: String?, @JvmField val versionCode: Int) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR = ParcelCreators(14) as Parcelable.Creator<zam>
    }
}

/** A field mapping dictionary. */
class zan(@JvmField val versionCode: Int, @JvmField val typeOut: String?, @JvmField val mappingList: ArrayList<zal>?) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR = ParcelCreators(15) as Parcelable.Creator<zan>
    }
}

/** One class's field map. */
class zal(@JvmField val versionCode: Int, @JvmField val fieldOutputName: String?, @JvmField val entryList: ArrayList<zam>?) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR = ParcelCreators(16) as Parcelable.Creator<zal>
    }
}
