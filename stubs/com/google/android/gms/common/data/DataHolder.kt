// Stand-in for Google Play services' DataHolder: only what this project calls.
package com.google.android.gms.common.data

import android.database.CursorWindow
import android.os.Bundle
import com.google.android.gms.common.internal.q_2

class DataHolder(
    @JvmField val versionCode: Int,
    columns: Array<String>?,
    windows: Array<CursorWindow>?,
    @JvmField val statusCode: Int,
    @JvmField val metadata: Bundle?
) {
    /** The column names. */
    @JvmField val b: Array<String> = q_2.h(columns)

    /** The windows holding the rows. */
    @JvmField val d: Array<CursorWindow> = q_2.h(windows)

    /** Each column's index, by name. */
    lateinit var c: Bundle

    /** Each window's first row. */
    lateinit var X: IntArray
}
