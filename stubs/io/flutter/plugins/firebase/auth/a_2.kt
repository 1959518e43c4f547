// Stand-in for the Flutter Firebase Authentication plugin: only what this project calls.
package io.flutter.plugins.firebase.auth

import com.google.firebase.auth.FirebaseAuth

/** Told about an id token change. */
fun interface a_2 {
    fun a(auth: FirebaseAuth?)
}
