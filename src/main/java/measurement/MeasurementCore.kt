/*
 * Builds one process-wide measurement core. The constructor first creates the logger, scheduler
 * and config, because every later component reaches them through the core. It then registers utils
 * and prefs, and registers and starts the frontend and the session tracker. The init block, placed
 * after all property initializers, publishes the core as the process instance and posts the start
 * to the worker, which assigns the lateinit components. Accessors for those components throw until
 * the worker has created and started them. Collection and upload decisions combine manifest
 * metadata read through config with values stored in prefs.
 */
package measurement

import android.content.Context
import app.analytics.TaskRunnable
import platform.PackageWrappers
import java.util.concurrent.atomic.AtomicInteger

/**
 * Measurement for one app: builds its components and posts the start (TaskRunnable kind 4) to its
 * own worker, which creates and starts the rest.
 */
class MeasurementCore(context: Context, initParams: InitParams) {
    /**
     * The application context is kept when there is one; the given context is only the fallback
     * when applicationContext is null.
     */
    @JvmField val context: Context = context.applicationContext ?: context
    @JvmField val startTime = System.currentTimeMillis()
    @JvmField val presetAppId: String? = initParams.presetAppId
    @JvmField val origin: String? = initParams.initConfig?.origin
    @JvmField val resourcePackage: String? = initParams.resourcePackage

    /** Components expected to start (each registers itself) and those that did. */
    @JvmField var componentCount = 0
    @JvmField val startedComponents = AtomicInteger()
    /**
     * Volatile, so a value written on the worker is seen by other threads without locking.
     */
    @Volatile @JvmField var initialized = false

    @JvmField val logger = MeasurementLogger(this)
    @JvmField val scheduler = MeasurementScheduler(this)
    @JvmField val config = MeasurementConfig(this)
    /**
     * Utils and prefs are only registered here and are started later, so loadPrefs throws until
     * then. Frontend and sessionTracker count as started as soon as the core is built.
     */
    @JvmField val utils = MeasurementUtils(this).apply { register() }
    @JvmField val prefs = MeasurementPrefs(this).apply { register() }
    @JvmField val frontend = MeasurementFrontend(this).apply { register(); start() }
    @JvmField val sessionTracker = SessionTracker(this).apply { register(); start() }
    private val uploadPolicy = UploadPolicy(this)

    /** The service side in this process: behind the local UploaderBinder, and the upload job's uploader. */
    @JvmField val uploader = UploadManager(this).ready()

    // Created by the start on the worker.
    lateinit var lifecycleMonitor: LifecycleMonitor
    lateinit var identity: AppIdentity
    lateinit var eventStore: EventStore
    lateinit var serviceClient: ServiceClient
    lateinit var jobComponent: JobSchedulerComponent

    /**
     * This runs after every property initializer above, so the posted start never sees an unset
     * val; only the lateinit fields are still empty when it begins.
     */
    init {
        instance = this
        scheduler.runOnWorker(TaskRunnable(4, initParams, this))
    }

    /**
     * 0 when collection is on, otherwise why it is off (the numbers the start logs): 1 deactivated in
     * the manifest, 3 disabled by setMeasurementEnabled(false), 4 disabled in the manifest, 8 analytics
     * storage consent denied. A stored setting wins over the manifest's enabled flag.
     */
    fun getCollectionState(): Int {
        // Checked in order and the first match wins. Deactivation beats any stored setting, and a
        // stored false gives 3. The manifest's enabled=false gives 4 only when nothing is stored.
        // For example, stored true with manifest enabled=false still reaches the consent check and
        // returns 0 if analytics storage is granted.
        if (config.getBooleanMetadata("firebase_analytics_collection_deactivated") == true) return 1
        val stored = prefs.getMeasurementEnabled()
        if (stored == false) return 3
        if (stored == null && config.getBooleanMetadata("firebase_analytics_collection_enabled") == false) return 4
        if (!prefs.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) return 8
        return 0
    }

    fun isEnabled(): Boolean = getCollectionState() == 0

    fun getUploadPolicy(): UploadPolicy = uploadPolicy

    /** Uploading needs both network permissions and, unless instant or in service mode, the receiver and service. */
    fun canUpload(): Boolean = utils.hasPermission("android.permission.INTERNET")
            && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
            && (PackageWrappers.of(context).isInstantApp() || config.isServiceMode()
            || (MeasurementUtils.isReceiverEnabled(context) && MeasurementUtils.isServiceEnabled(context)))

    /**
     * Reading identity before the worker's start has assigned it throws, and requireComponent also
     * rejects an identity that has not started.
     */
    fun getAppIdentity(): AppIdentity {
        requireComponent(identity)
        return identity
    }

    /** The started prefs component, on the worker. */
    fun loadPrefs(): MeasurementPrefs {
        // Both checks throw IllegalStateException, the first off the worker and the second before
        // prefs has been started by the worker's start.
        scheduler.checkOnWorkerThread()
        requireInitialized(prefs)
        return prefs
    }

    fun getStorage(): EventStore {
        // Only creation is checked here, not whether eventStore has started.
        requireReady(eventStore)
        return eventStore
    }

    fun getConnectedClient(): ServiceClient {
        requireReady(serviceClient)
        return serviceClient
    }

    companion object {
        @Volatile private var instance: MeasurementCore? = null

        /** The core created last in this process, or a new one when none was. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MeasurementCore = instance ?: MeasurementCore(context, InitParams())

        /** Throws when a component was never created. */
        @JvmStatic
        fun requireReady(component: Any?) {
            if (component == null) throw IllegalStateException("Component not created")
        }

        /** Throws when a component has not started. */
        @JvmStatic
        fun requireInitialized(component: MeasurementScope) {
            if (!component.initialized) throw IllegalStateException("Component not initialized")
        }

        /** Throws unless the component exists and has started. */
        @JvmStatic
        fun requireComponent(component: MeasurementScope?) {
            // requireReady runs first, so the !! below cannot fail; a null component gives the
            // IllegalStateException instead.
            requireReady(component)
            requireInitialized(component!!)
        }
    }
}
