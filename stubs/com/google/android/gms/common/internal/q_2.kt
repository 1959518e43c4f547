// Stand-in for Google Play services' precondition checks: only what this project calls.
package com.google.android.gms.common.internal

import android.text.TextUtils

object q_2 {
    /** Returns [value], or throws IllegalArgumentException when it is null or empty. */
    @JvmStatic
    fun e(value: String?): String {
        if (TextUtils.isEmpty(value)) throw IllegalArgumentException("string is null or empty")
        return value!!
    }

    /** Returns [value], or throws NullPointerException when it is null. */
    @JvmStatic
    fun <T> h(value: T?): T = value ?: throw NullPointerException("null reference")

    /** Throws IllegalStateException([message]) unless [condition] holds. */
    @JvmStatic
    fun j(message: Any, condition: Boolean) {
        if (!condition) throw IllegalStateException(message.toString())
    }
}
