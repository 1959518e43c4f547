// Stand-in for Google Play services' sign-in request: only what this project calls.
package com.google.android.gms.common

import android.os.IBinder

class zzs(
    @JvmField val account: String?,
    @JvmField val sessionId: IBinder?,
    @JvmField val hideOverlay: Boolean,
    @JvmField val allowAutoSignIn: Boolean
)
