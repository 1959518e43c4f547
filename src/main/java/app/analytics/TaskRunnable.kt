/*
 * Bundles many small, unrelated jobs into one Runnable whose behavior is chosen by the integer
 * kind, with target and data holding the two objects each job works on. run switches on kind and
 * casts target and data to the types that branch needs, so every constructor or caller must pair a
 * kind with matching objects, or run fails with a ClassCastException. Kind 4 carries the long
 * startup of the measurement core on its worker thread, and kind 21 empties an OrderedExecutor
 * queue through drain. Kinds 26 and 28 post or dispatch this same instance again to continue their
 * work. toString reports the callback for kind 0 and the worker state for kind 21.
 */
package app.analytics

import measurement.AppIdentity
import measurement.AppInfoTask
import measurement.ClientTask
import measurement.ConfigFlags
import measurement.ConsentSettings
import measurement.ConsentStatus
import measurement.ConsentType
import measurement.DelayedTask
import measurement.DmaConsent
import measurement.EventStore
import measurement.FrontendTask
import measurement.InitParams
import measurement.JobCompletionCallback
import measurement.JobSchedulerComponent
import measurement.LifecycleMonitor
import measurement.MeasurementCore
import measurement.MeasurementFrontend
import measurement.MeasurementLogger
import measurement.MeasurementScope
import measurement.MeasurementUtils
import measurement.ReferrerConnection
import measurement.ResourcePackages
import measurement.ScheduledTask
import measurement.ScreenInfo
import measurement.ServiceClient
import measurement.ServiceConnectionImpl
import measurement.ServiceTask
import measurement.TcfPreferenceListener
import measurement.TimedPreference
import measurement.UploadManager
import measurement.UploaderBinder

import verification.VerificationCallbacks

import executor.OrderedExecutor
import executor.WorkerState

import coroutines.Dispatcher
import coroutines.ExceptionHandling
import coroutines.ResumableContinuation

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.google.android.gms.common.internal.q_2
import com.google.android.gms.internal.measurement.zzbz
import com.google.android.gms.internal.measurement.zzdq
import com.google.android.gms.internal.measurement.zzgf
import com.google.android.gms.internal.measurement.zzoy
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.gms.measurement.internal.zzag
import com.google.android.gms.measurement.internal.zzog
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.firebase.auth.FirebaseAuth

import io.flutter.plugins.firebase.auth.U_2
import io.flutter.plugins.firebase.auth.a_2

import reader.ParcelReader

import channels.ChannelSignal
import clients.ClientLookup
import compat.ContextHelper
import connectivity.ConnectivityMonitor
import connectivity.ConnectivityReceiver
import connectivity.NetworkCallbackImpl
import dispatching.BoundedDispatcher
import firebase.AppRegistry
import firebase.FirebaseFailure
import holders.ValueHolder
import interception.InterceptorProxy
import jobs.JobServiceHelper
import messaging.MessageSender
import platform.CommonUtils
import platform.PackageWrappers
import receivers.AppReceiver
import threads.ThreadChecks
import tokens.TokenRefreshFailureListener
import tokens.TokenRefresher

import java.security.SecureRandom
import java.util.ArrayList
import java.util.Arrays
import java.util.EnumMap
import java.util.Random
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference
import java.util.logging.Level

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import futures.AbstractResultFuture
import futures.Cancellation
import futures.ResultFuture

/**
 * One Runnable type serves every job: kind is fixed at construction, while target and data stay
 * public and mutable, and drain and the kind 28 branch overwrite data while they run.
 */
class TaskRunnable : Runnable {   
    /**
     * Leaves target and data null, so the caller must assign them through the public fields before
     * run, because every branch of run reads at least one of them.
     */
    constructor(kind: Int)
    {
        this.kind = kind
    }

    /**
     * Stores target and data in the order given, target first.
     */
    constructor(kind: Int, target: Any?, data: Any?, swapped: Boolean)
    {
        this.kind = kind
        this.target = target
        this.data = data
    }

    /**
     * Takes data before target, the reverse of the four-argument form, so callers must pass the
     * arguments in this order to get the types the kind expects.
     */
    constructor(taskRunnableKind: Int, data: Any?, target: Any?)
    {
        this.kind = taskRunnableKind
        this.data = data
        this.target = target
    }

    /**
     * Runs the OrderedExecutor's queued tasks one at a time until the queue is empty. On the first
     * pass, under the queue lock, the call claims the worker: it adds one to runCount and sets the
     * state to RUNNING. Each pass then polls one task into data under the lock and runs it outside
     * the lock. An empty poll sets the state back to IDLE inside the same lock, so the emptiness
     * check and the state change happen as one step for any other code that holds that lock.
     */
    fun drain() {
        // Remembers whether any task left the thread interrupted, so the status can be put back
        // once draining stops.
        var interrupted = false
        // Makes sure the RUNNING claim and the runCount increment happen only on the first pass
        // through the loop.
        var firstTime = true

        try {
            while (true) {
                val executor = target as OrderedExecutor
                synchronized(executor.queue) {
                    if (firstTime) {
                        // Another worker is already draining the queue
                        if (executor.state == WorkerState.RUNNING) {
                            return
                        }
                        // Counts each time a worker takes ownership of the queue; a call that
                        // returns early because another worker is RUNNING does not count.
                        executor.runCount += 1L
                        executor.state = WorkerState.RUNNING
                        firstTime = false
                    }

                    // Keeping the polled task in data lets toString show which task is running
                    // while it executes.
                    data = executor.queue.poll()
                    if (data == null) {
                        executor.state = WorkerState.IDLE
                        return
                    }
                }

                // Execute the task outside the synchronized block
                interrupted = interrupted or Thread.interrupted()
                // Thread.interrupted() above clears the flag, so each task starts uninterrupted.
                // The flag is remembered and restored in the outer finally. An Exception from a
                // task, checked ones included, is logged and the loop goes on. An Error leaves
                // drain and reaches the kind 21 branch.
                try {
                    (data as Runnable).run()
                } catch (e: Exception) {
                    OrderedExecutor.log.log(Level.SEVERE, "Exception while executing runnable " + (data as Runnable), e)
                } finally {
                    // Clearing data after every task, even one that threw, makes toString fall
                    // back to the executor state between tasks.
                    data = null
                }
            }
        } finally {
            // Puts back the interrupt status that Thread.interrupted cleared, so code further up
            // the stack still sees that an interrupt happened during draining.
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
        }
    }
  
    /**
     * The object the chosen kind acts on; its runtime type depends on kind, as listed in the table
     * inside run.
     */
    @JvmField
    var target: Any? = null

    /**
     * The second operand of the job; for kinds 21 and 28 it is replaced while running with the
     * task in progress.
     */
    @JvmField
    var data: Any? = null

    /**
     * Picks the branch in run and in toString; it is set once by each constructor and never
     * changes.
     */
    @JvmField
    val kind: Int

    /**
     * Builds a kind 3 task: the connection becomes target and the referrer service becomes data.
     */
    constructor(
        connection: ReferrerConnection?,
        referrerService: zzbz?,
        otherConnection: ReferrerConnection?
    ) {
        this.kind = 3
        this.data = referrerService
        this.target = connection
    }

    /**
     * Builds a kind 19 task; the application id is passed to q_2.e before it is stored as data,
     * and run later reads it back as the app name.
     */
    constructor(
        repository: TokenRefresher?,
        applicationId: String?
    ) {
        this.kind = 19
        this.target = repository
        q_2.e(
                applicationId
        )
        this.data = applicationId
    }

    /**
     * Builds a kind 21 worker for the executor; data stays null until drain polls the first task.
     */
    constructor(
        executor: OrderedExecutor?
    ) {
        this.kind = 21
        this.target = executor
    }

    /**
     * Builds a kind 26 task with the behavior as target and the view that is posted to as data.
     */
    constructor(swipeDismissBehavior: SwipeDismissBehavior<*>?, view: View?, flag: Boolean) {
        this.kind = 26
        this.target = swipeDismissBehavior
        this.data = view
    }

    /**
     * Dispatches on kind. Each branch either returns normally or lets the exceptions of its
     * callees pass through, except where it catches them itself. Kinds 2, 26 and 28 may hand this
     * same instance to a scheduler, a view or a dispatcher, so the instance can run more than
     * once.
     */
    override fun run()
    {
        when (kind) {
            /*
       * when kind==0  , target will be cast to ResultCallback          and data will be cast to ResultFuture
       * when kind==1  , target will be cast to ChainedFuture           and data will be cast to ResultFuture
       * when kind==2  , target will be cast to ScheduledTask           and data will be cast to MeasurementScope
       * when kind==3  , target will be cast to ReferrerConnection      and data will be cast to zzbz
       * when kind==4  , target will be cast to MeasurementCore         and data will be cast to InitParams
       * when kind==5  , target will be cast to UploaderBinder          and data will be cast to zzag
       * when kind==6  , target will be cast to String                  and data will be cast to MeasurementFrontend
       * when kind==7  , target will be cast to List                    and data will be cast to MeasurementFrontend
       * when kind==8  , target will be cast to MeasurementFrontend     and data will be cast to zzdq
       * when kind==9  , target will be cast to MeasurementFrontend     and data will be cast to DmaConsent
       * when kind==10 , target will be cast to MeasurementFrontend     and data will be cast to Boolean
       * when kind==11 , target will be cast to ServiceClient           and data will be cast to ScreenInfo
       * when kind==12 , target will be cast to AppMeasurementDynamiteService and data will be cast to InterceptorProxy
       * when kind==13 , target will be cast to ServiceConnectionImpl   and data will be cast to ComponentName
       * when kind==14 , target will be cast to JobParameters           and data will be cast to JobServiceHelper
       * when kind==15 , target will be cast to Runnable                and data will be cast to UploadManager
       * when kind==16 , target will be cast to FirebaseFailure         and data will be cast to VerificationCallbacks
       * when kind==17 , target will be cast to FirebaseAuth            and data will be cast to U_2
       * when kind==18 , target will be cast to FirebaseAuth            and data will be cast to a_2
       * when kind==19 , target will be cast to TokenRefresher          and data will be cast to String
       * when kind==20 , target will be cast to MessageSender           and data will be cast to String
       * when kind==21 , target will be cast to OrderedExecutor         and data holds the running Runnable
       * when kind==22 , target will be cast to ConnectivityMonitor     and data will be cast to NetworkCallbackImpl
       * when kind==23 , target will be cast to ConnectivityMonitor     and data will be cast to ConnectivityReceiver
       * when kind==24 , target will be cast to ResumableContinuation   and data will be cast to Dispatcher
       * when kind==25 , target will be cast to ChannelSignal           and data will be cast to ResumableContinuation
       * when kind==26 , target will be cast to SwipeDismissBehavior    and data will be cast to View
       * when kind==27 , target will be cast to ResumableContinuation   and data will be cast to AbstractResultFuture
       * when kind==28 , target will be cast to BoundedDispatcher       and data will be cast to Runnable
       * otherwise     , target is the value stored into the ValueHolder in data
       */

            0-> {
                // Kind 0 reads the finished future and reports the outcome to exactly one of the
                // callback's two methods.
                val callback = target as ResultCallback
                val result: Any?
                try {
                    // An ExecutionException is unwrapped to its cause when one exists. For
                    // example, a task that threw an IOException reports that IOException, not the
                    // wrapper; the wrapper is passed only when its cause is null.
                    // RuntimeExceptions and Errors from the read are passed on as they are.
                    result = FutureResults.getDone(data as ResultFuture)
                } catch (e: ExecutionException) {
                    val cause = e.cause
                    if (cause == null) {
                        callback.onFailure(e)
                    } else {
                        callback.onFailure(cause)
                    }
                    return
                } catch (e: RuntimeException) {
                    callback.onFailure(e)
                    return
                } catch (e: Error) {
                    callback.onFailure(e)
                    return
                }
                // This line is reached only when the read threw nothing, so onSuccess and
                // onFailure are never both called for the same future.
                callback.onSuccess(result)
            }



            // Kind 1 copies the input future's outcome into the chained future. A value goes to
            // the completer, a cancellation cancels the chained future without interrupting it,
            // and a failure passes on its cause. In every case the finally block drops the
            // reference to the input future.
            1-> {
                try {
                    val value = FutureResults.getUninterruptibly(data as ResultFuture)
                    val completer = (target as ChainedFuture).completer
                    // A null completer drops the value without any error.
                    completer?.set(value)
                } catch (e: CancellationException) {
                    (target as ChainedFuture).cancel(false)
                } catch (e: ExecutionException) {
                    ((target as ChainedFuture).completer)?.setException(e.cause)
                } finally {
                    (target as ChainedFuture).inputFuture = null
                }
            }

            // Kind 2 must run off the main thread. When it is called on the main thread, the same
            // instance is handed to the worker scheduler, and this branch runs again there.
            2->{
                (data as MeasurementScope).requireCore()
                if (ThreadChecks.isMainThread()) {
                    (data as MeasurementScope).getScheduler().runOnWorker(this)
                } else {
                    // Reading and then zeroing scheduledAt makes each scheduling run the task at
                    // most once. For example, scheduledAt 1500 runs the task and leaves 0, so a
                    // second run of this instance does nothing.
                    val isJobPending = (target as ScheduledTask).scheduledAt != 0L
                    (target as ScheduledTask).scheduledAt = 0L
                    if (isJobPending) {
                        (target as ScheduledTask).runTask()
                    }
                }
            }

            // Kind 3 asks the referrer service, on the worker thread, for data about the
            // connection's package; a null response or any exception from the call is only logged.
            3->{
                val connection = target as ReferrerConnection
                val fetcher = connection.fetcher
                val fetcherCore = fetcher.core
                val scheduler = fetcherCore.scheduler
                MeasurementCore.requireReady(scheduler)
                scheduler.checkOnWorkerThread()
                val referrerService = data as zzbz
                val logger = fetcherCore.logger

                // The request bundle carries a single key, package_name, set to the connection's
                // package name.
                val request = Bundle()
                request.putString("package_name", connection.packageName)
                try {
                    val response = referrerService.zza(request)
                    if (response == null) {
                        MeasurementCore.requireReady(logger)
                        logger.error.log("Install Referrer Service returned a null response")
                    }
                } catch (e: Exception) {
                    MeasurementCore.requireReady(logger)
                    val message = e.message
                    logger.error.log("Exception occurred while retrieving the Install Referrer", message)
                }

                MeasurementCore.requireReady(scheduler)
                scheduler.checkOnWorkerThread()
                throw IllegalStateException("Unexpected call on client side")
            }
            // Kind 4 starts the measurement core in a fixed order. First the lifecycle monitor,
            // app identity, event store and service client are created. Then utils, prefs, app
            // identity details and the job scheduler component are set up, each one guarded
            // against running twice and each adding one to startedComponents. After that come
            // consent resolution, app id bookkeeping, upload checks and trigger fetching. It runs
            // on the scheduler's worker thread.
            4->{
                val core = target as MeasurementCore
                val scheduler = core.scheduler
                MeasurementCore.requireReady(scheduler)
                scheduler.checkOnWorkerThread()

                val lifecycleMonitor = LifecycleMonitor(core)
                lifecycleMonitor.register()
                core.lifecycleMonitor = lifecycleMonitor

                val initParams = data as InitParams
                val creationTimestamp = initParams.creationTimestamp

                // The new identity starts with no external id and a reset time of 0, and takes its
                // creation time from the init parameters before initialize is called.
                val identity = AppIdentity(core)
                identity.resetTime = 0L
                identity.externalId = null
                identity.creationTimestamp = creationTimestamp
                identity.initialize()
                core.identity = identity

                val eventStore = EventStore(core)
                eventStore.initialize()
                core.eventStore = eventStore

                val serviceClient = ServiceClient(core)
                serviceClient.initialize()
                core.serviceClient = serviceClient

                // The components set up below share one pattern: throw if already initialized, do
                // the setup, increment core.startedComponents, then mark initialized. The total is
                // compared with componentCount once they are all done.
                val utils = core.utils
                if (utils.initialized) {
                    throw IllegalStateException("Can't initialize twice")
                }

                utils.checkOnWorkerThread()
                // A zero seed is drawn again once. If the second draw is also zero, only a warning
                // is logged and the zero is still stored as the seed.
                val random: Random = SecureRandom()
                var nextLong = random.nextLong()
                if (nextLong == 0L) {
                    nextLong = random.nextLong()
                    if (nextLong == 0L) {
                        utils.getLogger().warning.log("Utils falling back to Random for random id")
                    }
                }

                utils.randomSeed.set(nextLong)
                utils.core.startedComponents.incrementAndGet()
                utils.initialized = true

                val prefs = core.prefs
                if (prefs.initialized) {
                    throw IllegalStateException("Can't initialize twice")
                }
                // The private preferences file is opened here. has_been_opened is read before it
                // is written, so hasBeenOpened is false only on the first start after the key is
                // missing.
                prefs.preferences = prefs.core.context
                    .getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE)
                prefs.hasBeenOpened = prefs.preferences.getBoolean("has_been_opened", false)
                if (!prefs.hasBeenOpened) {
                    val edit = prefs.preferences.edit()
                    edit.putBoolean("has_been_opened", true)
                    edit.apply()
                }

                // Negative interval flags are clamped to 0; for example, -5 becomes 0 while
                // 3600000 is kept as is.
                val interval = Math.max(0L, ConfigFlags.healthMonitorInterval.get(null))
                prefs.timedPreference = TimedPreference(prefs, interval)

                prefs.core.startedComponents.incrementAndGet()
                prefs.initialized = true

                val appIdentity = core.identity
                if (appIdentity.initialized) {
                    throw IllegalStateException("Can't initialize twice")
                }
                val appCore = appIdentity.core
                val context = appCore.context
                val resourcePackage = appCore.resourcePackage
                val packageName = context.getPackageName()
                val packageManager = context.packageManager

                // These values are used when there is no PackageManager or a lookup fails;
                // versionCode keeps Int.MIN_VALUE unless package info is found.
                var installerPackageName: String? = "unknown"
                var applicationName: String
                var versionName: String? = "Unknown"
                var versionCode = Int.MIN_VALUE

                if (packageManager == null) {
                    val logger = appIdentity.getLogger()
                    val wrappedAppId = MeasurementLogger.wrapAppId(packageName)
                    logger.error.log(
                            "PackageManager is null, app identity information might be inaccurate. appId",
                            wrappedAppId
                    )
                    installerPackageName = "unknown"
                    versionName = "Unknown"
                    applicationName = "Unknown"
                } else {
                    try {
                        installerPackageName = packageManager.getInstallerPackageName(packageName)
                    } catch (e: IllegalArgumentException) {
                        val logger = appIdentity.getLogger()
                        val wrappedAppId = MeasurementLogger.wrapAppId(packageName)
                        logger.error.log(
                                "Error retrieving app installer package name. appId",
                                wrappedAppId
                        )
                    }

                    // A null installer is stored as manual_install and the store package
                    // com.android.vending as an empty string. Any other value, including unknown
                    // after a failed lookup, is kept as it is.
                    if (installerPackageName == null) {
                        installerPackageName = "manual_install"
                    } else if ("com.android.vending" == installerPackageName) {
                        installerPackageName = ""
                    }

                    applicationName = "Unknown"
                    try {
                        val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                        if (packageInfo != null) {
                            // The application label falls back to Unknown when it is empty;
                            // versionName is copied as reported and may be null.
                            val applicationLabel = packageManager.getApplicationLabel(
                                packageInfo.applicationInfo!!
                            )
                            applicationName = if (!TextUtils.isEmpty(applicationLabel))
                                applicationLabel.toString() else "Unknown"
                            versionName = packageInfo.versionName
                            versionCode = packageInfo.versionCode
                        } else {
                            applicationName = "Unknown"
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        val logger = appIdentity.getLogger()
                        val wrappedAppId = MeasurementLogger.wrapAppId(packageName)
                        logger.error.log(
                                "Error retrieving package info. appId, appName",
                                wrappedAppId,
                                applicationName
                        )
                    }
                }

                appIdentity.packageName = packageName
                appIdentity.installerPackageName = installerPackageName
                appIdentity.versionName = versionName
                appIdentity.versionCode = versionCode
                appIdentity.appName = applicationName
                appIdentity.installTimestamp = 0L

                // The preset app id is used as the admob id below only when it is non-empty and
                // the core origin is exactly am.
                val presetAppId = appCore.presetAppId
                val usePresetAppId = !TextUtils.isEmpty(presetAppId) && "am" == appCore.origin
                val collectionState = appCore.getCollectionState()
                // The collection state only chooses the log message. Only state 0 counts as
                // collection enabled, and any value outside 0 to 8 is also reported as an internal
                // error.
                when (collectionState) {
                    0 -> appIdentity.getLogger().verbose.log("App measurement collection enabled")
                    1 -> appIdentity.getLogger().info.log("App measurement deactivated via the manifest")
                    2 -> appIdentity.getLogger().verbose.log("App measurement deactivated via the init parameters")
                    3 -> appIdentity.getLogger().info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)")
                    4 -> appIdentity.getLogger().info.log("App measurement disabled via the manifest")
                    5 -> appIdentity.getLogger().verbose.log("App measurement disabled via the init parameters")
                    6 -> appIdentity.getLogger().notice
                        .log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics")
                    7 -> appIdentity.getLogger().info.log("App measurement disabled via the global data collection setting")
                    8 -> appIdentity.getLogger().info.log("App measurement disabled due to denied storage consent")
                    else -> {
                        appIdentity.getLogger().info.log("App measurement disabled")
                        appIdentity.getLogger().internalError.log("Invalid scion state in identity")
                    }
                }
                val collectionEnabled = collectionState == 0
                // Both ids start empty, so a failed resource lookup further down still leaves
                // defined values.
                appIdentity.googleAppId = ""
                appIdentity.admobAppId = ""
                if (usePresetAppId) {
                    appIdentity.admobAppId = presetAppId
                }

                var safelistedEvents: List<String>? = null
                // An IllegalStateException anywhere in this lookup is logged with the wrapped
                // package name and leaves whatever ids were assigned before it was thrown.
                try {
                    q_2.h(context)
                    val resources = context.resources
                    // google_app_id is looked up in resourcePackage when that is set, otherwise in
                    // the package name from ResourcePackages. A resource id of 0 or a missing
                    // string gives null, which is stored as an empty string.
                    val googleAppIdRes = resources.getIdentifier("google_app_id", "string",
                        if (!TextUtils.isEmpty(resourcePackage)) resourcePackage else ResourcePackages.resolvePackageName(context))
                    val googleAppId: String? = if (googleAppIdRes != 0) {
                        try {
                            resources.getString(googleAppIdRes)
                        } catch (e: Resources.NotFoundException) {
                            null
                        }
                    } else {
                        null
                    }
                    appIdentity.googleAppId = if (!TextUtils.isEmpty(googleAppId)) googleAppId else ""
                    // admob_app_id is read only when a google app id exists. It then overwrites
                    // any preset id, and it is null when the resource is missing.
                    if (!TextUtils.isEmpty(googleAppId)) {
                        q_2.h(context)
                        val admobAppIdRes = resources.getIdentifier("admob_app_id", "string",
                            if (TextUtils.isEmpty(resourcePackage)) ResourcePackages.resolvePackageName(context) else resourcePackage)
                        val admobAppId: String? = if (admobAppIdRes != 0) {
                            try {
                                resources.getString(admobAppIdRes)
                            } catch (e: Resources.NotFoundException) {
                                null
                            }
                        } else {
                            null
                        }
                        appIdentity.admobAppId = admobAppId
                    }
                    if (collectionEnabled) {
                        appIdentity.getLogger().verbose
                            .log("App measurement enabled for app package, google app id", appIdentity.packageName,
                                if (TextUtils.isEmpty(appIdentity.googleAppId)) appIdentity.admobAppId else appIdentity.googleAppId)
                    }
                } catch (e: IllegalStateException) {
                    val logger = appIdentity.getLogger()
                    val wrappedAppId = MeasurementLogger.wrapAppId(packageName)
                    logger.error.log("Fetching Google App Id failed with exception. appId", wrappedAppId, e)
                }

                // The safelist is reset first and then read from the manifest metadata entry
                // analytics.safelisted_events, whose integer value is used as the resource id of a
                // string array.
                appIdentity.safelistedEvents = null
                val config = appCore.config
                q_2.e("analytics.safelisted_events")
                val bundle: BaseBundle? = config.getMetadata()
                val safelistResId: Int?
                if (bundle == null) {
                    config.getLogger().error.log("Failed to load metadata: Metadata bundle is null")
                    safelistResId = null
                } else if (bundle.containsKey("analytics.safelisted_events")) {
                    safelistResId = bundle.getInt("analytics.safelisted_events")
                } else {
                    safelistResId = null
                }
                if (safelistResId != null) {
                    try {
                        val stringArray = config.core.context.resources.getStringArray(safelistResId)
                        if (stringArray != null) {
                            safelistedEvents = Arrays.asList(*stringArray)
                        }
                    } catch (e: Resources.NotFoundException) {
                        config.getLogger().error.log("Failed to load string array from metadata: resource not found", e)
                    }
                }

                // The safelist is only kept when it is absent or every event name in it is valid
                var keepSafelist = true
                // An empty list gets a notice and is dropped, so safelistedEvents stays null from
                // the reset above. A single invalid name also drops the whole list: two valid
                // names and one invalid name leave it null.
                if (safelistedEvents != null) {
                    if (safelistedEvents.isEmpty()) {
                        appIdentity.getLogger().notice.log("Safelisted event list is empty. Ignoring")
                        keepSafelist = false
                    } else {
                        for (eventName in safelistedEvents) {
                            if (!appIdentity.getUtils().isValidEventName("safelisted event", eventName)) {
                                keepSafelist = false
                                break
                            }
                        }
                    }
                }
                if (keepSafelist) {
                    appIdentity.safelistedEvents = safelistedEvents
                }

                // instantApp is stored as 1 or 0, and as 0 when there is no PackageManager.
                if (packageManager != null) {
                    appIdentity.instantApp = if (CommonUtils.isInstantApp(context)) 1 else 0
                } else {
                    appIdentity.instantApp = 0
                }
                appIdentity.core.startedComponents.incrementAndGet()
                appIdentity.initialized = true

                val jobComponent = JobSchedulerComponent(core)
                jobComponent.initialize()
                core.jobComponent = jobComponent
                if (jobComponent.initialized) {
                    throw IllegalStateException("Can't initialize twice")
                }
                // The nullable cast lets the JobScheduler be stored as null when the system
                // service is not available.
                jobComponent.jobScheduler = jobComponent.core.context
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
                jobComponent.core.startedComponents.incrementAndGet()
                jobComponent.initialized = true

                val logger = core.logger
                MeasurementCore.requireReady(logger)
                val version: Long = 114010L
                val infoLog = logger.info
                infoLog.log("App measurement initialized, version", version)
                MeasurementCore.requireReady(logger)
                infoLog.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE")
                // The faster debug hint is logged only when the core has no preset app id. It says
                // whether this package already matches the configured debug package or tells how
                // to enable that mode for it.
                val appPackage = identity.getAppPackageName()
                val noPresetAppId = TextUtils.isEmpty(core.presetAppId)
                val coreConfig = core.config
                if (noPresetAppId) {
                    if (utils.isDebugApp(appPackage, coreConfig.debugPackage)) {
                        MeasurementCore.requireReady(logger)
                        infoLog.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.")
                    } else {
                        MeasurementCore.requireReady(logger)
                        infoLog.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                                + appPackage)
                    }
                }
                MeasurementCore.requireReady(logger)
                logger.debug.log("Debug-level message logging enabled")
                // A mismatch, for example componentCount 5 with only 4 started, is logged but does
                // not stop startup; core.initialized is set either way.
                val componentCount = core.componentCount
                val startedComponents = core.startedComponents
                if (componentCount != startedComponents.get()) {
                    MeasurementCore.requireReady(logger)
                    logger.error.log("Not all components initialized", componentCount, startedComponents.get())
                }
                core.initialized = true

                val initConfig = initParams.initConfig
                MeasurementCore.requireReady(scheduler)
                scheduler.checkOnWorkerThread()
                // Client-side upload needs both the eligibility flag to be on and the upload
                // policy to report CLIENT_UPLOAD_ELIGIBLE.
                val eligibilityFlag = ConfigFlags.clientUploadEligibility
                val clientUploadEligible = coreConfig.isEnabled(null, eligibilityFlag)
                        && core.getUploadPolicy().getEligibility() == zzgf.zzo.zza.CLIENT_UPLOAD_ELIGIBLE

                // The app receiver is needed when trigger URIs are available or client uploads are eligible
                var triggersAvailable = false
                if (zzoy.zza() && coreConfig.isEnabled(null, ConfigFlags.triggerUris)) {
                    MeasurementCore.requireInitialized(utils)
                    utils.checkOnWorkerThread()
                    triggersAvailable = utils.getTriggerApiState() == 1L
                }
                // The receiver always listens for TRIGGERS_AVAILABLE, and for BATCHES_AVAILABLE
                // only when the eligibility flag is on. It is registered as exported through
                // ContextHelper.
                if (triggersAvailable || clientUploadEligible) {
                    MeasurementCore.requireInitialized(utils)
                    utils.checkOnWorkerThread()
                    val filter = IntentFilter()
                    filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")
                    val receiverCore = utils.core
                    if (receiverCore.config.isEnabled(null, eligibilityFlag)) {
                        filter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE")
                    }
                    val receiver = AppReceiver(receiverCore)
                    ContextHelper.registerReceiver(receiverCore.context, receiver, filter, Context.RECEIVER_EXPORTED)
                    utils.getLogger().debug.log("Registered app receiver")
                }
                // When client upload is eligible, an upload is scheduled with the configured delay
                // flag right after the receiver is registered.
                if (clientUploadEligible) {
                    core.getUploadPolicy().scheduleUpload(ConfigFlags.uploadDelay.get(null))
                }

                MeasurementCore.requireInitialized(prefs)
                // Consent is resolved here. The manifest storage defaults become new consent with
                // source -10 only when at least one is set and ConsentSettings.canOverride allows
                // -10 over the stored consent_source, which counts as 100 when missing. Otherwise
                // the stored settings stay, and only source-based defaults or the init bundle may
                // add consent.
                var consentSettings = prefs.getConsentSettings()
                val adStorage = coreConfig.getConsentStatus("google_analytics_default_allow_ad_storage", false)
                val analyticsStorage = coreConfig.getConsentStatus("google_analytics_default_allow_analytics_storage", false)
                val uninitialized = ConsentStatus.UNINITIALIZED
                val frontend = core.frontend
                var newConsent: ConsentSettings? = null
                if (adStorage == uninitialized && analyticsStorage == uninitialized
                        || !ConsentSettings.canOverride(-10, prefs.getSharedPreferences().getInt("consent_source", 100))) {
                    var defaultsApplied = false
                    if (!TextUtils.isEmpty(core.getAppIdentity().getGoogleAppId())) {
                        val source = consentSettings.source
                        // With a google app id and a stored source of 0, 10, 30 or 40, a
                        // ConsentSettings built only from source -10 is passed to setConsent with
                        // false. That also blocks the init bundle fallback.
                        if (source == 0 || source == 30 || source == 10 || source == 30 || source == 30 || source == 40) {
                            MeasurementCore.requireComponent(frontend)
                            frontend.setConsent(ConsentSettings(-10), false)
                            defaultsApplied = true
                        }
                    }
                    // Without a Google app id, fall back to the consent passed in the init bundle
                    if (!defaultsApplied && TextUtils.isEmpty(core.getAppIdentity().getGoogleAppId()) && initConfig != null
                            && initConfig.consentBundle != null
                            && ConsentSettings.canOverride(30, prefs.getSharedPreferences().getInt("consent_source", 100))) {
                        val bundleConsent = ConsentSettings.fromBundle(30, initConfig.consentBundle)
                        // The bundle consent is used only if at least one consent type in it is
                        // not UNINITIALIZED; an all-uninitialized bundle changes nothing.
                        for (status in bundleConsent.consents.values) {
                            if (status != ConsentStatus.UNINITIALIZED) {
                                newConsent = bundleConsent
                                break
                            }
                        }
                    }
                } else {
                    val map = EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java)
                    map[ConsentType.AD_STORAGE] = adStorage
                    map[ConsentType.ANALYTICS_STORAGE] = analyticsStorage
                    newConsent = ConsentSettings(map, -10)
                }
                // Any new consent is set with true and also replaces consentSettings, so
                // applyConsent below sees the value that was just stored.
                if (newConsent != null) {
                    MeasurementCore.requireComponent(frontend)
                    frontend.setConsent(newConsent, true)
                    consentSettings = newConsent
                }
                MeasurementCore.requireComponent(frontend)
                frontend.applyConsent(consentSettings)

                prefs.checkOnWorkerThread()
                // DMA consent is chosen in this order: the manifest ad user data default if source
                // -10 may override the stored DMA source; otherwise an empty source -10 entry when
                // a google app id exists and the stored source is 0 or 30; otherwise the init
                // bundle.
                val dmaSource = DmaConsent.parse(prefs.getSharedPreferences().getString("dma_consent_settings", null)).source
                val adPersonalization = coreConfig.getConsentStatus("google_analytics_default_allow_ad_personalization_signals", true)
                if (adPersonalization != uninitialized) {
                    MeasurementCore.requireReady(logger)
                    logger.verbose.log("Default ad personalization consent from Manifest", adPersonalization)
                }
                val adUserData = coreConfig.getConsentStatus("google_analytics_default_allow_ad_user_data", true)
                val frontendCore = frontend.core
                if (adUserData != uninitialized && ConsentSettings.canOverride(-10, dmaSource)) {
                    MeasurementCore.requireComponent(frontend)
                    val map = EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java)
                    map[ConsentType.AD_USER_DATA] = adUserData
                    frontend.setDmaConsent(DmaConsent(map, -10, null, null), true)
                } else if (!TextUtils.isEmpty(core.getAppIdentity().getGoogleAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                    MeasurementCore.requireComponent(frontend)
                    frontend.setDmaConsent(DmaConsent(null as Boolean?, -10, null as Boolean?, null as String?), true)
                } else {
                    if (TextUtils.isEmpty(core.getAppIdentity().getGoogleAppId()) && initConfig != null && initConfig.consentBundle != null
                            && ConsentSettings.canOverride(30, dmaSource)) {
                        val dmaConsent = DmaConsent.fromBundle(30, initConfig.consentBundle)
                        for (status in dmaConsent.consents.values) {
                            if (status != ConsentStatus.UNINITIALIZED) {
                                MeasurementCore.requireComponent(frontend)
                                frontend.setDmaConsent(dmaConsent, true)
                                break
                            }
                        }
                    }
                    // The allow_personalized_ads user property comes from the init bundle only
                    // when there is no google app id and no personalized ads setting is stored
                    // yet.
                    if (TextUtils.isEmpty(core.getAppIdentity().getGoogleAppId()) && initConfig != null && initConfig.consentBundle != null
                            && prefs.personalizedAdsSetting.get() == null) {
                        val personalization = DmaConsent.getPersonalization(initConfig.consentBundle)
                        if (personalization != null) {
                            MeasurementCore.requireComponent(frontend)
                            val origin = initConfig.origin
                            val value = personalization.toString()
                            frontend.setUserProperty(origin, "allow_personalized_ads", value, false, System.currentTimeMillis())
                        }
                    }
                }

                // A missing TCF metadata flag counts as enabled; only an explicit false skips
                // registering the listener.
                val tcfEnabled = coreConfig.getBooleanMetadata("google_analytics_tcf_data_enabled")
                if (tcfEnabled == null || tcfEnabled) {
                    MeasurementCore.requireReady(logger)
                    logger.debug.log("TCF client enabled.")
                    MeasurementCore.requireComponent(frontend)
                    frontend.checkOnWorkerThread()
                    frontend.getLogger().debug.log("Register tcfPrefChangeListener.")
                    // The listener and its delayed task with code 2 are created once and reused.
                    // The listener is registered on the default shared preferences each time this
                    // step runs, and then the current TCF data is applied at once.
                    if (frontend.tcfListener == null) {
                        frontend.tcfTask = DelayedTask(frontend, frontendCore, 2)
                        val listener = TcfPreferenceListener()
                        listener.frontend = frontend
                        frontend.tcfListener = listener
                    }
                    frontend.getPrefs().getDefaultSharedPreferences().registerOnSharedPreferenceChangeListener(frontend.tcfListener)
                    MeasurementCore.requireComponent(frontend)
                    frontend.applyTcfData()
                }

                val firstOpenTime = prefs.firstOpenTime
                val storedFirstOpen = firstOpenTime.get()
                val startTime = core.startTime
                // First open time is written only when none is stored, so it keeps the earliest
                // start time; an app id change further down resets it to this start.
                if (storedFirstOpen == 0L) {
                    MeasurementCore.requireReady(logger)
                    logger.verbose.log("Persisting first open", startTime)
                    firstOpenTime.set(startTime)
                }
                MeasurementCore.requireComponent(frontend)
                val consentMigration = frontend.consentMigration
                // A migration that is enabled and still pending is cleared by setting
                // migrationState to null.
                if (consentMigration.isEnabled() && consentMigration.isPending()) {
                    val migrationPrefs = consentMigration.core.prefs
                    MeasurementCore.requireInitialized(migrationPrefs)
                    migrationPrefs.migrationState.set(null)
                }

                // When uploading is not possible, missing permissions and components are only
                // logged, and only while measurement is enabled.
                if (!core.canUpload()) {
                    if (core.isEnabled()) {
                        MeasurementCore.requireInitialized(utils)
                        if (!utils.hasPermission("android.permission.INTERNET")) {
                            MeasurementCore.requireReady(logger)
                            logger.error.log("App is missing INTERNET permission")
                        }
                        if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                            MeasurementCore.requireReady(logger)
                            logger.error.log("App is missing ACCESS_NETWORK_STATE permission")
                        }
                        val appContext = core.context
                        // The receiver and service registration checks are skipped for instant
                        // apps and in service mode.
                        if (!PackageWrappers.of(appContext).isInstantApp() && !coreConfig.isServiceMode()) {
                            if (!MeasurementUtils.isReceiverEnabled(appContext)) {
                                MeasurementCore.requireReady(logger)
                                logger.error.log("AppMeasurementReceiver not registered/enabled")
                            }
                            if (!MeasurementUtils.isServiceEnabled(appContext)) {
                                MeasurementCore.requireReady(logger)
                                logger.error.log("AppMeasurementService not registered/enabled")
                            }
                        }
                        MeasurementCore.requireReady(logger)
                        logger.error.log("Uploading is not possible. App measurement disabled")
                    }
                } else {
                    val noGoogleAppId = TextUtils.isEmpty(core.getAppIdentity().getGoogleAppId())
                    val appInstanceId = prefs.appInstanceId
                    var checkAppIds = true
                    // App id bookkeeping is skipped only when neither a google app id nor an admob
                    // app id is present.
                    if (noGoogleAppId) {
                        val currentIdentity = core.getAppIdentity()
                        currentIdentity.checkInitialized()
                        if (TextUtils.isEmpty(currentIdentity.admobAppId)) {
                            checkAppIds = false
                        }
                    }
                    if (checkAppIds) {
                        core.loadPrefs()
                        val googleAppId = core.getAppIdentity().getGoogleAppId()
                        prefs.checkOnWorkerThread()
                        val storedGmpAppId = prefs.getSharedPreferences().getString("gmp_app_id", null)
                        val currentIdentity = core.getAppIdentity()
                        currentIdentity.checkInitialized()
                        val admobAppId = currentIdentity.admobAppId
                        prefs.checkOnWorkerThread()
                        // A changed app id invalidates everything stored for the previous one
                        if (MeasurementUtils.appIdsChanged(googleAppId, storedGmpAppId, admobAppId,
                                prefs.getSharedPreferences().getString("admob_app_id", null))) {
                            // On a change, all preferences except the kept keys are cleared,
                            // storage is reset, and the service client disconnects and connects
                            // again. First open time restarts at this start time, and the app
                            // instance id is cleared.
                            MeasurementCore.requireReady(logger)
                            logger.info.log("Rechecking which service to use due to a GMP App Id change")
                            prefs.checkOnWorkerThread()
                            prefs.checkOnWorkerThread()
                            // measurement_enabled and the stored storage and DMA consents are read
                            // before the clear and written back afterwards, so those settings
                            // survive while every other stored key is dropped.
                            val measurementEnabled: Boolean? = if (prefs.getSharedPreferences().contains("measurement_enabled")) {
                                prefs.getSharedPreferences().getBoolean("measurement_enabled", true)
                            } else {
                                null
                            }
                            val keptConsent = if (prefs.getSharedPreferences().contains("consent_settings")) prefs.getConsentSettings() else null
                            val keptDmaConsent = prefs.dmaConsentSettings.get()
                            val editor = prefs.getSharedPreferences().edit()
                            editor.clear()
                            editor.apply()
                            keptConsent?.let { prefs.setConsentSettings(it) }
                            keptDmaConsent?.let { prefs.dmaConsentSettings.set(it) }
                            // measurement_enabled is written back only if it existed before the
                            // clear, so a missing key stays missing.
                            if (measurementEnabled != null) {
                                prefs.checkOnWorkerThread()
                                val editor2 = prefs.getSharedPreferences().edit()
                                editor2.putBoolean("measurement_enabled", measurementEnabled)
                                editor2.apply()
                            }
                            core.getStorage().resetAll()
                            core.serviceClient.disconnect()
                            core.serviceClient.connect()
                            firstOpenTime.set(startTime)
                            appInstanceId.set(null)
                        }
                        // The current ids are stored on every start, so the next start compares
                        // against them.
                        val newGoogleAppId = core.getAppIdentity().getGoogleAppId()
                        prefs.checkOnWorkerThread()
                        val editor = prefs.getSharedPreferences().edit()
                        editor.putString("gmp_app_id", newGoogleAppId)
                        editor.apply()
                        val updatedIdentity = core.getAppIdentity()
                        updatedIdentity.checkInitialized()
                        val newAdmobAppId = updatedIdentity.admobAppId
                        prefs.checkOnWorkerThread()
                        val editor2 = prefs.getSharedPreferences().edit()
                        editor2.putString("admob_app_id", newAdmobAppId)
                        editor2.apply()
                    }
                    // Without analytics storage consent, the stored app instance id is cleared
                    // before it is passed to the frontend.
                    if (!prefs.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        appInstanceId.set(null)
                    }
                    MeasurementCore.requireComponent(frontend)
                    frontend.applyStoredId(appInstanceId.get())
                    MeasurementCore.requireInitialized(utils)
                    // Loading the remote config class only checks that it is present. If it is
                    // absent, any stored rollout state is cleared with a warning.
                    try {
                        utils.core.context.classLoader
                            .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig")
                    } catch (e: ClassNotFoundException) {
                        val rolloutState = prefs.rolloutState
                        if (!TextUtils.isEmpty(rolloutState.get())) {
                            MeasurementCore.requireReady(logger)
                            logger.warning.log("Remote config removed with active feature rollouts")
                            rolloutState.set(null)
                        }
                    }
                    var hasAppId = true
                    if (TextUtils.isEmpty(core.getAppIdentity().getGoogleAppId())) {
                        val currentIdentity = core.getAppIdentity()
                        currentIdentity.checkInitialized()
                        if (TextUtils.isEmpty(currentIdentity.admobAppId)) {
                            hasAppId = false
                        }
                    }
                    if (hasAppId) {
                        val measurementEnabled = core.isEnabled()
                        val sharedPrefs = prefs.preferences
                        // deferred_analytics_collection is written only when the key is missing,
                        // or the preferences object is null, and the manifest does not deactivate
                        // collection; the value stored is the inverse of isEnabled.
                        if (if (sharedPrefs == null) true else !sharedPrefs.contains("deferred_analytics_collection")) {
                            val deactivated = coreConfig.getBooleanMetadata("firebase_analytics_collection_deactivated")
                            if (!(deactivated != null && deactivated)) {
                                prefs.setDeferredCollection(!measurementEnabled)
                            }
                        }
                        if (measurementEnabled) {
                            MeasurementCore.requireComponent(frontend)
                            frontend.onCollectionEnabled()
                        }
                        // The session timer starts, and the connected client is asked for the app
                        // instance id and then sent app info with the stored default parameters,
                        // using task code 8.
                        val sessionTracker = core.sessionTracker
                        MeasurementCore.requireComponent(sessionTracker)
                        sessionTracker.timer.start()
                        core.getConnectedClient().fetchAppInstanceId(AtomicReference<String>())
                        val client = core.getConnectedClient()
                        val defaultParameters = prefs.defaultParameters.getBundle()
                        client.checkOnWorkerThread()
                        client.checkInitialized()
                        val appInfo = client.createAppInfo(false)
                        client.runOnService(AppInfoTask(client, appInfo, defaultParameters, 8))
                    }
                }

                // Trigger fetching repeats the feature and flag check from the receiver step and
                // needs a trigger API state of exactly 1.
                if (zzoy.zza() && coreConfig.isEnabled(null, ConfigFlags.triggerUris)) {
                    MeasurementCore.requireInitialized(utils)
                    utils.checkOnWorkerThread()
                    if (utils.getTriggerApiState() == 1L) {
                        val delayFlag = ConfigFlags.triggerFetchDelaySeconds
                        if (delayFlag.get(null) > 0) {
                            // Delay the trigger URI fetch until the configured time after boot
                            val fetchAt = delayFlag.get(null) * 1000L + Random().nextInt(5000)
                            val delay = Math.max(500L, fetchAt - SystemClock.elapsedRealtime())
                            // Only waits longer than the 500 ms floor are logged.
                            if (delay > 500L) {
                                MeasurementCore.requireReady(logger)
                                logger.verbose.log("Waiting to fetch trigger URIs until some time after boot. Delay in millis",
                                        delay)
                            }
                            MeasurementCore.requireComponent(frontend)
                            frontend.checkOnWorkerThread()
                            // The delayed trigger task with code 0 is created once and scheduled
                            // again on each start.
                            if (frontend.triggerTask == null) {
                                frontend.triggerTask = DelayedTask(frontend, frontendCore, 0)
                            }
                            frontend.triggerTask.schedule(delay)
                        } else {
                            // A delay flag of zero or less fetches at once on a new plain thread
                            // instead of through the delayed task.
                            MeasurementCore.requireComponent(frontend)
                            val task = FrontendTask(0)
                            task.frontend = frontend
                            Thread(task).start()
                        }
                    }
                }
                // initCompleted is set only after every step above has returned; an exception
                // earlier in this branch leaves it unset.
                prefs.initCompleted.set(true)
            }
            // Kind 5 sets or removes a conditional user property, depending on whether the value
            // from conditionalProperty.c.R() is null. Nothing happens when the uploader has no app
            // info for the property's package.
            5->{
                val binder = target as UploaderBinder
                binder.uploader.checkStarted()
                val conditionalProperty = data as zzag
                val value = conditionalProperty.c.R()
                val uploader = binder.uploader
                if (value == null) {
                    val packageName = conditionalProperty.a
                    q_2.h(packageName)
                    val appInfo = uploader.getAppInfo(packageName)
                    if (appInfo != null) {
                        uploader.removeConditionalUserProperty(conditionalProperty, appInfo)
                    }
                } else {
                    val packageName = conditionalProperty.a
                    q_2.h(packageName)
                    val appInfo = uploader.getAppInfo(packageName)
                    if (appInfo != null) {
                        uploader.setConditionalUserProperty(conditionalProperty, appInfo)
                    }
                }}
            // Kind 6 sets the external id. The identity is reset only when a non-null previous id
            // differs from the new one: null to abc does not reset, while abc to xyz and abc to
            // null do.
            6->{
                val frontend = data as MeasurementFrontend
                val appIdentity = frontend.core.getAppIdentity()
                val previousId = appIdentity.externalId
                val newId = target as String?

                val changed = (previousId != null && previousId != newId)
                appIdentity.externalId = newId
                if (changed) {
                    frontend.core.getAppIdentity().reset()
                }}
            // Kind 7 works only on Android R and above. Each event is queued when its c key has no
            // stored timestamp or the stored one is less than its b value; for example, stored 100
            // with b 150 is queued and stored 200 is not. processTriggers runs even if nothing was
            // queued.
            7->{
                val frontend = this.data as MeasurementFrontend
                frontend.checkOnWorkerThread()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val storedTimestamps = frontend.getPrefs().getTriggerTimestamps()
                    for (event in (target as List<zzog>)) {
                        if (!storedTimestamps.contains(event.c) || (storedTimestamps.get(event.c) as Long) < event.b) {
                            frontend.getTriggerQueue().add(event)
                        }
                    }
                    frontend.processTriggers()
                }
            }
            // Kind 8 answers a session id request. The stored id is returned through utils only
            // when analytics storage consent is granted, the session is not expired and the id is
            // non-zero; otherwise request.zza is called with null.
            8-> {
                val frontend = target as MeasurementFrontend
                val sessionManager = frontend.getSessionManager()

                // The stored session id is only returned with analytics consent and an unexpired session
                val sessionID: Long?
                if (sessionManager.getPrefs().getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    val prefs = sessionManager.getPrefs()
                    if (!prefs.isSessionExpired(System.currentTimeMillis()) && sessionManager.getPrefs().sessionId.get() != 0L) {
                        sessionID = sessionManager.getPrefs().sessionId.get()
                    } else {
                        sessionID = null
                    }
                } else {
                    sessionManager.getLogger().notice.log("Analytics storage consent denied; will not get session id")
                    sessionID = null
                }

                val core = frontend.core
                val request = data as zzdq
                if (sessionID != null) {
                    val utils = core.utils
                    MeasurementCore.requireInitialized(utils)
                    utils.returnLong(request, sessionID)
                    return
                } else {
                    try {
                        request.zza(null)
                        return
                    } catch (e: RemoteException) {
                        val logger = core.logger
                        MeasurementCore.requireReady(logger)
                        logger.error.log("getSessionId failed with exception", e)
                        return
                    }
                }
            }

            // Kind 9 stores the proposed DMA consent only when ConsentSettings.canOverride allows
            // its source over the stored one. After storing it, the service side is notified; a
            // lower-precedence source is only logged.
            9->{
                val frontend = this.target as MeasurementFrontend
                val prefs = frontend.getPrefs()
                prefs.checkOnWorkerThread()
                prefs.checkOnWorkerThread()
                val previousConsent = DmaConsent.parse(prefs.getSharedPreferences().getString("dma_consent_settings", null))
                val consent = data as DmaConsent
                val previousSource = previousConsent.source
                val newSource = consent.source
                if (ConsentSettings.canOverride(newSource, previousSource)) {
                    val preferences = prefs.getSharedPreferences()
                    val editor = preferences.edit()
                    editor.putString("dma_consent_settings", consent.serialized)
                    editor.apply()
                    frontend.getLogger().verbose.log("Setting DMA consent(FE)", consent)
                    val core = frontend.core
                    val registry = ClientLookup.getClient(core)
                    // A local client, or a remote service reporting version 241200 or higher, gets
                    // a ServiceTask. An older remote service gets a ClientTask with code 4, and
                    // only if the client supports DMA consent.
                    if (!registry.usesRemoteService() || registry.getUtils().getGmsVersion() >= 241200) {
                        val client = ClientLookup.getClient(core)
                        val task = ServiceTask(0)
                        task.client = client
                        client.runOnService(task)
                    } else {
                        val client = ClientLookup.getClient(core)
                        if (client.supportsDmaConsent()) {
                            val appInfo = client.createAppInfo(false)
                            client.runOnService(ClientTask(client, appInfo, 4))
                        }
                    }
                } else {
                    frontend.getLogger().info.log("Lower precedence consent source ignored, proposed source", newSource)
                }
            }
            // Kind 10 passes the Boolean in data, which may be null, to setMeasurementEnabled
            // together with true.
            10->{
                val frontend = (target as MeasurementFrontend)
                frontend.setMeasurementEnabled(data as Boolean?, true)
            }

            // Kind 11 drops the screen with an error when no service interface is bound. A null
            // ScreenInfo sends id 0 with a null name and class.
            11->{
                val client = target as ServiceClient
                val serviceInterface = client.serviceInterface
                if (serviceInterface == null) {
                    client.getLogger().error.log("Failed to send current screen to service")
                    return
                }
                try {
                    val screen = data as ScreenInfo?
                    if (screen == null) {
                        serviceInterface.setCurrentScreen(0L, null, null, client.core.context.getPackageName())
                    } else {
                        serviceInterface.setCurrentScreen(screen.screenId, screen.screenName, screen.screenClass,
                            client.core.context.getPackageName())
                    }
                    // The last screen is updated only after a send that did not throw.
                    client.updateLastScreen()
                } catch (e: RemoteException) {
                    client.getLogger().error.log("Failed to send current screen to the service", e)
                }
            }

            // Kind 12 stores the new interceptor. When it differs from the current one, q_2.j is
            // first given the message and whether no interceptor was set before; setting the same
            // instance again skips that call.
            12->{
                val service = (target as AppMeasurementDynamiteService)
                val frontend = service.a.frontend
                MeasurementCore.requireComponent(frontend)
                val interceptor = data as InterceptorProxy?
                frontend.checkOnWorkerThread()
                frontend.checkInitialized()
                val previousInterceptor = frontend.eventInterceptor
                if (interceptor !== previousInterceptor) {
                    q_2.j("EventInterceptor already set.", previousInterceptor == null)
                }
                frontend.eventInterceptor = interceptor
            }

            // Kind 13 reconnects only when the client still held an interface, so a second
            // disconnect notice for the same connection does nothing.
            13->{
                val client = (target as ServiceConnectionImpl).client
                client.checkOnWorkerThread()
                if (client.serviceInterface != null) {
                    client.serviceInterface = null
                    client.getLogger().verbose.log("Disconnected from device MeasurementService", data as ComponentName?)
                    client.checkOnWorkerThread()
                    client.connect()
                }
            }
            // Kind 14 tells the job service's completion callback that the job in target has
            // finished.
            14->{
                Log.v("FA", "AppMeasurementJobService processed last Scion upload request.")
                val scionUploader = (data as JobServiceHelper).service as JobCompletionCallback
                scionUploader.jobFinished(target as JobParameters?)
            }

            // Kind 15 creates the pending list on first use, appends the task in target and runs
            // pending tasks at once on the scheduler's worker thread.
            15->{
                val uploader = data as UploadManager
                uploader.checkStarted()
                uploader.getScheduler().checkOnWorkerThread()
                if (uploader.pendingTasks == null) {
                    uploader.pendingTasks = ArrayList()
                }
                uploader.pendingTasks.add(target as Runnable)
                uploader.runPendingTasks()
            }

            // Kind 16 forwards the failure in target, which may be null, to the verification
            // callbacks in data.
            16->{
                (data as VerificationCallbacks).onVerificationFailed((target as FirebaseFailure?))
            }

            17->{
                (data as U_2).a(target as FirebaseAuth?)
            }

            18->{
                (data as a_2).a(target as FirebaseAuth?)
            }

            // Kind 19 uses data as the app name. Nothing happens when instance.f is null;
            // otherwise the task from instance.h gets a TokenRefreshFailureListener built on this
            // same instance.
            19->{
                val instance = FirebaseAuth.getInstance(AppRegistry.getInstance(data as String?))
                val currentUser = instance.f
                if (currentUser != null) {
                    val task = instance.h(currentUser, true)
                    TokenRefresher.logger.debug("Token refreshing started")
                    task.addOnFailureListener(TokenRefreshFailureListener(this, 0))
                }
            }
            // Kind 20 sends the string in data over the sender's channel as sendMessage, without a
            // result callback.
            20-> {
                (target as MessageSender).channel.invokeMethod("sendMessage", data as String?, null)
            }

            // Kind 21: when a task throws an Error, drain leaves without resetting the state. The
            // state is therefore set to IDLE under the queue lock before the Error is rethrown;
            // otherwise the executor would stay RUNNING, and every later drain would return at
            // once.
            21->{
                try {
                    drain()
                } catch (e: Error) {
                    val queue = (target as OrderedExecutor).queue
                    queue.also { synchronized(it) {
                        (target as OrderedExecutor).state = WorkerState.IDLE
                    }
                    }
                    throw e
                }}

            // Kinds 22 and 23 undo a registration: the network callback on the connectivity
            // manager, or the broadcast receiver on the context.
            22->{((target as ConnectivityMonitor).connectivityManager).unregisterNetworkCallback(data as NetworkCallbackImpl)}
            23->{((target as ConnectivityMonitor).context).unregisterReceiver((data as ConnectivityReceiver))}
            // Kinds 24 and 25 both resume a continuation without dispatching, but they keep the
            // continuation in opposite fields.
            24->{(target as ResumableContinuation<Any?>).resumeUndispatched(data as Dispatcher)}
            25->{(data as ResumableContinuation<Any?>).resumeUndispatched(target as ChannelSignal)}

            // Kind 26 keeps a settle animation going. While the drag helper reports more settling,
            // this same instance is posted for the next animation frame; a null helper or finished
            // settling ends the loop.
            26->{  val behavior = target as SwipeDismissBehavior<*>
                val dragHelper = behavior.a
                if (dragHelper != null && dragHelper.continueSettling()) {
                    (data as View).postOnAnimation(this)
                }}

            // Kind 27 passes a finished future on to a continuation. A Cancellation value cancels
            // it, a value resumes it, and an ExecutionException resumes it with its cause.
            27-> {
                val input = data as AbstractResultFuture
                val cancelled = input.value is Cancellation
                val continuation = target as ResumableContinuation<Any?>
                if (cancelled) {
                    continuation.cancel(null)
                } else {
                    try {
                        continuation.resume(ParcelReader.getFutureValue(input))
                    } catch (e: ExecutionException) {
                        val cause = e.cause!!
                        continuation.resumeWithException(
                            cause
                        )
                    }
                }
            }

            // Kind 28 runs at most 16 tasks in one pass and takes the next one from obtainTask,
            // returning when none is left. A throwing task goes to ExceptionHandling and does not
            // stop the loop. With 21 tasks in all, the first pass runs 16 and dispatches this
            // instance again holding the 17th, and the second pass runs 5 and returns.
            28->{
                for (i in 0..<16) {
                    try {
                        (data as Runnable).run()
                    } catch (th: Throwable) {
                        ExceptionHandling.handleException(EmptyCoroutineContext, th)
                    }
                    data = (target as BoundedDispatcher).obtainTask() ?: return
                }
                val boundedDispatcher = (target as BoundedDispatcher)
                boundedDispatcher.dispatcher.dispatch(boundedDispatcher, this)
            }

            else->{
                (data as ValueHolder).value = target
            }
        }
    }

    /**
     * Kind 0 shows the callback, kind 21 shows the running task or else the executor state, and
     * every other kind uses the default Object form.
     */
    override fun toString(): String {
        when(kind){
            0-> return TaskRunnable::class.java.simpleName + "," + (target as ResultCallback)
            21->{ // ordered executor worker
                val currentlyExecuting = (data as Runnable?)
                if (currentlyExecuting != null) {
                    return "SequentialExecutorWorker{running=$currentlyExecuting}"
                }
                // Between tasks data is null, so the state is shown instead, for example
                // SequentialExecutorWorker{state=IDLE}.
                val state = (target as OrderedExecutor).state
                return "SequentialExecutorWorker{state=$state}"
            }
            else->{
                return super.toString()
            }
        }
    }
}
