/*
 * A single-method interface, so a lambda can serve as the callbacks.
 */
package verification

import firebase.FirebaseFailure

/** The caller's callbacks for a phone number verification. */
fun interface VerificationCallbacks {
    fun onVerificationFailed(failure: FirebaseFailure?)
}
