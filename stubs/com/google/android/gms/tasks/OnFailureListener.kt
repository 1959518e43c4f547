// Stand-in for Google Play services' tasks: only what this project calls.
package com.google.android.gms.tasks

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
