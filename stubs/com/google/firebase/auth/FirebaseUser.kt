// Stand-in for Firebase Authentication's user: only what this project calls.
package com.google.firebase.auth

class FirebaseUser
