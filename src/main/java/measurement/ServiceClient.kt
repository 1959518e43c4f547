/*
 * Manages the connection to the measurement service and runs calls on it from the worker thread.
 * Work goes through runOnService, which runs at once when serviceInterface is set. Otherwise the
 * work is queued, and connect starts either a bind to the remote service or a synchronous switch
 * to the local UploaderBinder; onConnected then drains the queue. send wraps each call so that a
 * missing service or a RemoteException is logged rather than thrown. The fields are
 * unsynchronized, and the methods that bind, connect and queue all check that they run on the
 * worker.
 */
package measurement

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.RemoteException
import app.analytics.TaskRunnable
import java.util.concurrent.atomic.AtomicReference

/**
 * The client side of the measurement service. With Google Play services on the device it binds
 * their service through ServiceConnectionImpl; without, it uses UploaderBinder in this process.
 * Tasks for the service wait until it is connected.
 */
class ServiceClient(core: MeasurementCore) : MeasurementScope(core) {
    @JvmField
    var serviceInterface: MeasurementService? = null

    @JvmField
    val connection = ServiceConnectionImpl(this)

    /** The screen kind 11 last sent and the service accepted. */
    @JvmField
    var lastScreen: ScreenInfo? = null

    private var sendingScreen: ScreenInfo? = null
    private val pending = ArrayList<Runnable>()
    /**
     * True while a bind is in flight, so connect does not bind a second time.
     */
    private var connecting = false
    /**
     * Stays true after any successful bind until disconnect, so only a bound connection is ever
     * unbound.
     */
    private var bound = false
    /**
     * Lazy, so the local binder is built only the first time the local path connects.
     */
    private val localService by lazy { UploaderBinder(core.uploader) }

    fun initialize() {
        // The component is started before it registers.
        start()
        register()
    }

    /** True when Google Play services are installed, so the service is theirs and bound. */
    fun usesRemoteService(): Boolean = try {
        // Looked up on every call, so installing or removing the package changes the answer at the
        // next connect.
        core.context.packageManager.getPackageInfo(GMS_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** An older remote service takes the DMA consent only from this version on. */
    fun supportsDmaConsent(): Boolean = !usesRemoteService() || getUtils().getGmsVersion() >= DMA_CONSENT_MIN_VERSION

    fun connect() {
        checkOnWorkerThread()
        if (serviceInterface != null || connecting) return
        if (!usesRemoteService()) {
            // The local path connects within this call and runs the pending tasks before connect
            // returns.
            onConnected(localService)
            return
        }
        val intent = Intent(SERVICE_ACTION).setPackage(GMS_PACKAGE)
        // bindService only starts the bind; onConnected comes later through ServiceConnectionImpl.
        connecting = core.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        bound = bound || connecting
        if (!connecting) getLogger().error.log("Unable to bind to the measurement service")
    }

    /** The service is there: tasks that waited for it run now. */
    fun onConnected(service: MeasurementService) {
        checkOnWorkerThread()
        connecting = false
        serviceInterface = service
        getLogger().verbose.log("Connected to the measurement service")
        // Copying and clearing first means a task that adds to pending does not change the list
        // being iterated.
        val tasks = ArrayList(pending)
        pending.clear()
        for (task in tasks) task.run()
    }

    fun disconnect() {
        checkOnWorkerThread()
        if (bound) core.context.unbindService(connection)
        bound = false
        connecting = false
        // pending is left untouched, so queued tasks wait for the next connection.
        serviceInterface = null
    }

    /** Runs the task now when connected, otherwise once the connection is made. */
    fun runOnService(task: Runnable) {
        checkOnWorkerThread()
        // When connected, the task runs on this call. Otherwise it waits in pending, and connect
        // either runs it at once through the local binder or leaves it for onConnected.
        if (serviceInterface != null) {
            task.run()
        } else {
            pending.add(task)
            connect()
        }
    }

    /** One call on the service; a missing service or a RemoteException is logged. */
    fun send(what: String, call: (MeasurementService) -> Unit) {
        // serviceInterface is read once, so the null check and the call use the same service.
        val service = serviceInterface
        if (service == null) {
            getLogger().error.log("Failed to send $what to service")
            return
        }
        try {
            call(service)
        } catch (e: RemoteException) {
            getLogger().error.log("Failed to send $what to the service", e)
        }
    }

    fun fetchAppInstanceId(result: AtomicReference<String>) {
        checkOnWorkerThread()
        val appInfo = createAppInfo(false)
        // When the service is not connected yet, result is set only after the connection is made,
        // and it may be set to null.
        runOnService { send("app instance id request") { result.set(it.getAppInstanceId(appInfo)) } }
    }

    /** The app as the service sees it; the stored app instance id only when asked for. */
    fun createAppInfo(withInstanceId: Boolean): AppInfo {
        val identity = core.getAppIdentity()
        val prefs = getPrefs()
        // Throws unless the identity has started; a null identity package falls back to the
        // context's package.
        return AppInfo(identity.packageName ?: core.context.packageName, identity.getGoogleAppId(),
            identity.versionName, prefs.dmaConsentSettings.get(),
            if (withInstanceId) prefs.appInstanceId.get() else null)
    }

    /** Sends the current screen (kind 11), on the worker. */
    fun sendCurrentScreen(screen: ScreenInfo?) {
        checkOnWorkerThread()
        sendingScreen = screen
        // Kind 11 runs synchronously on the worker; sendingScreen holds the screen until
        // updateLastScreen copies it.
        TaskRunnable(11, this, screen, false).run()
    }

    fun updateLastScreen() {
        // Copies whatever screen the last sendCurrentScreen recorded, including null.
        lastScreen = sendingScreen
    }

    companion object {
        const val GMS_PACKAGE = "com.google.android.gms"
        const val SERVICE_ACTION = "com.google.android.gms.measurement.START"
        const val DMA_CONSENT_MIN_VERSION = 233000
    }
}
