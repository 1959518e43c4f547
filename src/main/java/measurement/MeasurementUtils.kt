/*
 * Gathers checks the other components share. It validates names and logs the reason for a
 * rejection, looks up permissions, components and packages through PackageManager, and replies to
 * a wrapper through a Bundle. The companion holds the lookups that need only a Context, so
 * MeasurementCore.canUpload can use them before any component starts, and the app id comparison.
 */
package measurement

import android.content.ComponentName
import android.content.Context
import android.content.pm.ComponentInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import com.google.android.gms.internal.measurement.zzdq
import java.util.concurrent.atomic.AtomicLong

/** Checks and helpers measurement's components share. */
class MeasurementUtils(core: MeasurementCore) : MeasurementScope(core) {
    /** Seeded by the start (kind 4). */
    @JvmField val randomSeed = AtomicLong()

    /** An event name must start with a letter, hold only letters, digits and _ and have at most 40 characters. */
    fun isValidEventName(type: String, name: String?): Boolean {
        if (name == null) {
            getLogger().error.log("Name is required and can't be null. Type", type)
            return false
        }
        // Checks run in order and only the first failure is logged: "1abc" fails here, "my-event"
        // fails the character check, and "my_event" passes.
        if (name.isEmpty() || !Character.isLetter(name[0])) {
            getLogger().error.log("Name must start with a letter. Type, name", type, name)
            return false
        }
        // Character.isLetterOrDigit accepts non-ASCII letters and digits, so "événement" passes.
        if (!name.all { Character.isLetterOrDigit(it) || it == '_' }) {
            getLogger().error.log("Name must consist of letters, digits or _ (underscores). Type, name", type, name)
            return false
        }
        // Length is checked last, so a well-formed 41-character name logs only "too long".
        if (name.length > 40) {
            getLogger().error.log("Name is too long. Type, maximum length, name", type, 40, name)
            return false
        }
        return true
    }

    fun isDebugApp(appPackage: String?, debugPackage: String?): Boolean =
        !TextUtils.isEmpty(debugPackage) && debugPackage == appPackage

    /** 1 when the platform's trigger API is there (API level 30 and up), else 0. */
    fun getTriggerApiState(): Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) 1L else 0L

    fun hasPermission(permission: String): Boolean =
        core.context.packageManager.checkPermission(permission, core.context.packageName) == PackageManager.PERMISSION_GRANTED

    /** Replies with the value under "result"; a failed reply is logged. */
    fun returnLong(receiver: zzdq, value: Long) {
        val bundle = Bundle()
        bundle.putLong("result", value)
        try {
            receiver.zza(bundle)
        } catch (e: RemoteException) {
            getLogger().warning.log("Error returning long value to wrapper", e)
        }
    }

    /** The installed Google Play services version (its version code without the last three digits), 0 if none. */
    fun getGmsVersion(): Int = try {
        // A version code of 233012345 gives 233012.
        core.context.packageManager.getPackageInfo("com.google.android.gms", 0).versionCode / 1000
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }

    companion object {
        @JvmStatic
        fun isReceiverEnabled(context: Context): Boolean =
            isComponentEnabled(context, "com.google.android.gms.measurement.AppMeasurementReceiver", PackageManager::getReceiverInfo)

        @JvmStatic
        fun isServiceEnabled(context: Context): Boolean =
            isComponentEnabled(context, "com.google.android.gms.measurement.AppMeasurementService", PackageManager::getServiceInfo)

        /** Whether the app's component of that class is declared and enabled. */
        private fun isComponentEnabled(context: Context, className: String,
                                       info: PackageManager.(ComponentName, Int) -> ComponentInfo): Boolean = try {
            // The PackageManager member reference lets one try/catch serve both receivers and
            // services; a missing component gives false.
            context.packageManager.info(ComponentName(context, className), 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        /**
         * Whether the app's ids differ from those stored: a Google app id is compared with the stored
         * one, otherwise a stored Google app id means a change, otherwise the admob ids are compared.
         * Nothing stored is no change.
         */
        @JvmStatic
        fun appIdsChanged(googleAppId: String?, storedGoogleAppId: String?, admobAppId: String?, storedAdmobAppId: String?): Boolean {
            // "a" vs stored "b" is changed. "a" with nothing stored is not. No id with a stored
            // "b" is changed. Without Google app ids, admob ids "x" vs "y" are changed, but a
            // missing admob id on either side is not.
            if (!TextUtils.isEmpty(googleAppId)) return !TextUtils.isEmpty(storedGoogleAppId) && googleAppId != storedGoogleAppId
            if (!TextUtils.isEmpty(storedGoogleAppId)) return true
            return !TextUtils.isEmpty(admobAppId) && !TextUtils.isEmpty(storedAdmobAppId) && admobAppId != storedAdmobAppId
        }
    }
}
