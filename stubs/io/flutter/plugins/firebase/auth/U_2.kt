// Stand-in for the Flutter Firebase Authentication plugin: only what this project calls.
package io.flutter.plugins.firebase.auth

import com.google.firebase.auth.FirebaseAuth

/** Told about an auth state change. */
fun interface U_2 {
    fun a(auth: FirebaseAuth?)
}
