// Stand-in for Google Play services' measurement service (the manifest names it): only what this project calls.
package com.google.android.gms.measurement

import android.app.Service
import android.content.Intent
import android.os.IBinder

class AppMeasurementService : Service() {
    /**
     * Always null; Play services' service returns a binder for measurement's start action.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
