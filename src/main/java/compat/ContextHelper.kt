package compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.Intent
import android.os.Build

/** Context calls that differ between API levels. */
object ContextHelper {

    /** Registers with the export flags where the platform takes them (API level 26 and up). */
    @JvmStatic
    fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, flags: Int): Intent? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.registerReceiver(receiver, filter, flags)
        else context.registerReceiver(receiver, filter)
}
