/*
 * Holds the app-facing measurement state and applies the app's changes to it. Consent and DMA
 * consent are checked against the stored source's precedence and written through MeasurementPrefs.
 * TCF data from the default SharedPreferences becomes ad storage consent, and the enabled flag
 * feeds MeasurementCore's collection state. Trigger URIs are fetched through the ServiceClient on
 * the worker, then queued and drained by processTriggers, which keeps a per-key maximum in prefs.
 * Most methods must run on the worker thread, and prefs must be opened before any method touches
 * stored state.
 */
package measurement

import app.analytics.TaskRunnable
import com.google.android.gms.measurement.internal.zzog
import interception.InterceptorProxy
import java.util.ArrayDeque
import java.util.Queue
import java.util.concurrent.atomic.AtomicReference

/** The app-facing side of measurement: consent, enabling, triggers, TCF data and the session. */
class MeasurementFrontend(core: MeasurementCore) : MeasurementScope(core) {
    @JvmField var eventInterceptor: InterceptorProxy? = null
    @JvmField var tcfListener: TcfPreferenceListener? = null
    @JvmField var tcfTask: DelayedTask? = null
    @JvmField var triggerTask: DelayedTask = DelayedTask(this, core, 0)
    @JvmField val consentMigration = ConsentMigration(core)

    /** The consent in force and the app instance id handed over by the start. */
    @Volatile @JvmField var consent = ConsentSettings(100)
    /**
     * Set only through applyStoredId.
     */
    @JvmField val appInstanceId = AtomicReference<String?>()

    private val sessionManager = SessionManager(core)
    /**
     * ArrayDeque is unsynchronized; processTriggers drains it on the worker.
     */
    private val triggerQueue: Queue<zzog> = ArrayDeque()

    fun getSessionManager(): SessionManager = sessionManager

    fun getTriggerQueue(): Queue<zzog> = triggerQueue

    /** Uses the consent; persisted, it is merged into the stored one when its source may override. */
    fun setConsent(newConsent: ConsentSettings, persist: Boolean) {
        getLogger().verbose.log("Setting consent(FE)", newConsent)
        if (persist) {
            val prefs = getPrefs()
            val stored = prefs.getConsentSettings()
            // A proposed source that may not override the stored one is dropped whole: nothing is
            // stored and the in-memory consent is left unchanged.
            if (!ConsentSettings.canOverride(newConsent.source, stored.source)) {
                getLogger().info.log("Lower precedence consent source ignored, proposed source", newConsent.source)
                return
            }
            // Types the new settings leave UNINITIALIZED keep their stored status. For example,
            // new AD_STORAGE granted with ANALYTICS_STORAGE uninitialized, over a stored
            // ANALYTICS_STORAGE denied, stores AD_STORAGE granted and ANALYTICS_STORAGE denied
            // under the new source. A type missing from the stored settings makes the !! throw.
            val merged = ConsentSettings.TYPES.associateWith {
                newConsent.consents[it].takeIf { s -> s != ConsentStatus.UNINITIALIZED } ?: stored.consents[it]!!
            }
            prefs.setConsentSettings(ConsentSettings(merged, newConsent.source))
        }
        // The in-memory consent takes newConsent as given, not the merged map, and is also set
        // when nothing is persisted.
        consent = newConsent
    }

    fun applyConsent(settings: ConsentSettings) {
        consent = settings
        getLogger().debug.log("Consent applied", settings)
    }

    /** Stores the DMA consent when persisted and its source may override the stored one. */
    fun setDmaConsent(dma: DmaConsent, persist: Boolean) {
        getLogger().verbose.log("Setting DMA consent(FE)", dma)
        val prefs = getPrefs()
        // The stored value is parsed even when persist is false, but nothing changes unless both
        // persist holds and the source may override.
        val stored = DmaConsent.parse(prefs.dmaConsentSettings.get())
        if (persist && ConsentSettings.canOverride(dma.source, stored.source)) {
            prefs.dmaConsentSettings.set(dma.serialized)
        }
    }

    /** Sets a user property; allow_personalized_ads is kept in the prefs. A checked name must be valid. */
    fun setUserProperty(origin: String?, name: String, value: String?, checkName: Boolean, timestamp: Long) {
        if (checkName && !getUtils().isValidEventName("user property", name)) return
        getLogger().verbose.log("Setting user property(FE)", origin, name, value, timestamp)
        // A null value passed to putString removes the stored key.
        if (name == "allow_personalized_ads") getPrefs().personalizedAdsSetting.set(value)
    }

    /**
     * Applies the TCF data of the default SharedPreferences when it changed: where GDPR applies,
     * purpose 1 (storage on the device) gives the ad storage consent, with source 90.
     */
    fun applyTcfData() {
        checkOnWorkerThread()
        val tcf = getPrefs().getDefaultSharedPreferences().all
        // toString makes an Int 1 and a String "1" compare the same below.
        val gdprApplies = tcf["IABTCF_gdprApplies"]?.toString()
        val purposes = tcf["IABTCF_PurposeConsents"]?.toString() ?: ""
        // For example, gdprApplies 1 and purposes "1101" give "1:1101". A missing value is left
        // out along with its separator, so only purposes "01" gives "01".
        val data = listOfNotNull(gdprApplies, tcf["IABTCF_PurposeConsents"]).joinToString(":")
        val stored = getPrefs().tcfData
        // Unchanged TCF data returns here, so consent is re-applied only when the TCF strings
        // themselves change.
        if (data == (stored.get() ?: "")) return
        stored.set(data)
        getLogger().debug.log("TCF data applied", data)
        if (gdprApplies == "1") {
            // Only the first character, purpose 1, counts. "1011" gives of(true), while "0111" or
            // a missing string gives of(false).
            val adStorage = ConsentStatus.of(purposes.startsWith("1"))
            setConsent(ConsentSettings(mapOf(ConsentType.AD_STORAGE to adStorage), 90), true)
        }
    }

    /** Asks the service for the trigger URIs; what comes back is queued and processed on the worker (kind 7). */
    fun fetchTriggerUris() {
        getLogger().verbose.log("Fetching trigger URIs")
        // Posted to the worker because runOnService and the connection state may only be used
        // there.
        getScheduler().runOnWorker {
            val client = core.getConnectedClient()
            val appInfo = client.createAppInfo(false)
            client.runOnService {
                // Kind 7 runs synchronously on the thread doing the send. That is the worker,
                // since runOnService runs tasks there directly or later from onConnected.
                client.send("trigger URI request") { TaskRunnable(7, this, it.getTriggerUris(appInfo)).run() }
            }
        }
    }

    /** Handles the queued triggers: each source's newest timestamp is stored for the next run. */
    fun processTriggers() {
        checkOnWorkerThread()
        val prefs = getPrefs()
        val timestamps = prefs.getTriggerTimestamps()
        while (true) {
            // Drains the queue and keeps the larger b for each c. Stored {3=100} with queued (c=3,
            // b=150), (c=3, b=120) and (c=5, b=50) ends as {3=150, 5=50}.
            val trigger = triggerQueue.poll() ?: break
            getLogger().verbose.log("Processing trigger, source, timestamp", trigger.c, trigger.b)
            if (trigger.b > (timestamps.get(trigger.c) ?: 0L)) timestamps.put(trigger.c, trigger.b)
        }
        // Written back even when the queue was empty.
        prefs.setTriggerTimestamps(timestamps)
    }

    /** Stores (when persisted) whether measurement is enabled; collection starts once it is. */
    fun setMeasurementEnabled(enabled: Boolean?, persist: Boolean) {
        checkOnWorkerThread()
        getLogger().debug.log("Setting app measurement enabled (FE)", enabled)
        // A null stored value removes the setting, so the manifest's enabled flag decides again.
        if (persist) getPrefs().setMeasurementEnabled(enabled)
        // Runs whenever collection is on after this call, also when it already was.
        if (core.isEnabled()) onCollectionEnabled()
    }

    fun applyStoredId(id: String?) {
        appInstanceId.set(id)
    }

    /** Collection is on: the start counts as session activity. */
    fun onCollectionEnabled() {
        getLogger().debug.log("Measurement collection enabled")
        // Session activity is stamped with wall-clock time.
        sessionManager.onActivity(System.currentTimeMillis())
    }
}
