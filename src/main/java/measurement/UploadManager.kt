/*
 * Keeps per-package state on the worker thread and hands queued tasks to it. UploaderBinder moves
 * incoming calls onto the worker before they reach these maps. checkStarted fails until ready has
 * been called. Tasks given to schedule wait in pendingTasks until runPendingTasks drains the list.
 */
package measurement

import app.analytics.TaskRunnable
import com.google.android.gms.measurement.internal.zzag
import java.util.UUID

/**
 * The service side of measurement in this process: what each app told it (app info per package,
 * current screen, app instance id), its conditional user properties in the
 * event store, and tasks waiting for the uploader (kind 15).
 */
class UploadManager(core: MeasurementCore) : MeasurementScope(core) {
    @JvmField
    var pendingTasks: ArrayList<Runnable> = ArrayList()

    /**
     * All three maps are keyed by package name and live only in memory, so a new process starts
     * with them empty.
     */
    private val appInfos = HashMap<String, AppInfo>()
    private val appInstanceIds = HashMap<String, String>()
    private val screens = HashMap<String, ScreenInfo>()

    /** Marks the uploader ready for work; it is no core component, so the core's counts stay. */
    fun ready(): UploadManager {
        initialized = true
        return this
    }

    fun checkStarted() {
        if (!initialized) throw IllegalStateException("Uploader not started")
    }

    fun getAppInfo(packageName: String?): AppInfo? {
        checkOnWorkerThread()
        return appInfos[packageName]
    }

    /** Keeps the app's latest app info. */
    fun putAppInfo(appInfo: AppInfo) {
        checkOnWorkerThread()
        appInfos[appInfo.packageName] = appInfo
    }

    fun setCurrentScreen(screen: ScreenInfo, packageName: String) {
        checkOnWorkerThread()
        screens[packageName] = screen
    }

    fun getCurrentScreen(packageName: String): ScreenInfo? = screens[packageName]

    /** The app's instance id, made on first request. */
    fun getAppInstanceId(appInfo: AppInfo): String {
        checkOnWorkerThread()
        // The id is a random UUID with its dashes removed, 32 hex characters. The same package
        // gets the same id on later calls until the process ends.
        return appInstanceIds.getOrPut(appInfo.packageName) { UUID.randomUUID().toString().replace("-", "") }
    }

    fun setConditionalUserProperty(property: zzag, appInfo: AppInfo) {
        // Stored in the core's storage under the package name and the name read from the property.
        core.getStorage().putConditionalProperty(appInfo.packageName, property.c.name, property.c.R().toString())
    }

    fun removeConditionalUserProperty(property: zzag, appInfo: AppInfo) {
        core.getStorage().removeConditionalProperty(appInfo.packageName, property.c.name)
    }

    /** Queues a task for the uploader: kind 15 on the worker adds it and runs the pending tasks. */
    fun schedule(task: Runnable) {
        getScheduler().runOnWorker(TaskRunnable(15, task, this, false))
    }

    /** Runs and clears the pending tasks. */
    fun runPendingTasks() {
        checkOnWorkerThread()
        // Copying before clearing lets a running task queue new work. That work lands in the
        // cleared list and waits for the next drain, instead of changing the list this loop walks.
        val tasks = ArrayList(pendingTasks)
        pendingTasks.clear()
        for (task in tasks) task.run()
    }
}
