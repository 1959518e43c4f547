// Stand-in for the Play Store's install referrer service interface: only what this project calls.
package com.google.android.gms.internal.measurement

import android.os.Bundle
import android.os.IBinder
import android.os.Parcel

class zzbz(private val remote: IBinder) {
    /** Sends the request Bundle through the binder; the service's reply Bundle, or null (also when the call isn't handled). */
    fun zza(request: Bundle): Bundle? {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            // Writes no interface token, which AIDL services check before reading the Bundle.
            data.writeBundle(request)
            if (!remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)) return null
            return reply.readBundle(javaClass.classLoader)
        } finally {
            reply.recycle()
            data.recycle()
        }
    }
}
