// Stand-in for Firebase Authentication: only what this project calls. No sign-in service stands
// behind it, so asking for a token fails.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import firebase.AppRegistry

class FirebaseAuth private constructor() {
    /** The signed-in user, null when nobody is signed in. */
    @JvmField
    var f: FirebaseUser? = null

    /** Asks for the user's token, refreshed when force is set. */
    fun h(user: FirebaseUser, force: Boolean): Task<String> =
        Task(IllegalStateException("No sign-in service"))

    companion object {
        private val instances = HashMap<AppRegistry, FirebaseAuth>()

        @JvmStatic
        fun getInstance(app: AppRegistry): FirebaseAuth =
            synchronized(instances) { instances.getOrPut(app) { FirebaseAuth() } }
    }
}
