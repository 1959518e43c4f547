// Stand-in for Google Play services' tasks: only what this project calls.
package com.google.android.gms.tasks

/** A finished task: failed when failure is set. */
class Task<T>(private val failure: Exception?) {
    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        // Runs the listener at once on this thread; Play services posts it to the main thread.
        if (failure != null) listener.onFailure(failure)
        return this
    }
}
