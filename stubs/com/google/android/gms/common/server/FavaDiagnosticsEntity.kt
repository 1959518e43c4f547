// Stand-in for Google Play services' FavaDiagnosticsEntity: only what this project calls.
package com.google.android.gms.common.server

/**
 * Not Parcelable, unlike Play services' FavaDiagnosticsEntity.
 */
class FavaDiagnosticsEntity(@JvmField val versionCode: Int, @JvmField val entryID: String?, @JvmField val level: Int)
