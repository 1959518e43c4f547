// Stand-in for Google Play services' module install responses: only what this project calls.
package com.google.android.gms.common.moduleinstall

import android.app.PendingIntent

/**
 * These are plain holders; Play services' module install responses are Parcelable.
 */
class ModuleAvailabilityResponse(
    @JvmField val moduleAvailabilityStatus: Int,
    @JvmField val moduleInstallVersion: Boolean
)

class ModuleInstallIntentResponse(@JvmField val pendingIntent: PendingIntent?)

class ModuleInstallResponse(@JvmField val moduleInstallStatus: Int, @JvmField val isTokenNeeded: Boolean)

class ModuleInstallStatusUpdate(
    @JvmField val installState: Int,
    @JvmField val errorCode: Int,
    @JvmField val totalBytes: Long?,
    @JvmField val bytesDownloaded: Long?,
    @JvmField val progressPercent: Int
)
