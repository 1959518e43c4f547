// Stand-in for Google Play services' measurement receiver (the manifest names it): only what this project calls.
package com.google.android.gms.measurement

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AppMeasurementReceiver : BroadcastReceiver() {
    /**
     * Ignores every broadcast; Play services' receiver passes each one to measurement.
     */
    override fun onReceive(context: Context, intent: Intent) {}
}
