// Stand-in for Google Play services' BitmapTeleporter: only what this project calls.
package com.google.android.gms.common.data

import android.os.ParcelFileDescriptor

/**
 * Not Parcelable, unlike Play services' BitmapTeleporter.
 */
class BitmapTeleporter(
    @JvmField val version: Int,
    @JvmField val parcelFileDescriptor: ParcelFileDescriptor?,
    @JvmField val contentLength: Int
)
