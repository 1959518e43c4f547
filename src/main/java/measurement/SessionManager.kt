/*
 * Renews the session id when activity comes after expiry, and records the time of every activity.
 */
package measurement

/** Keeps the session id: activity after the session timeout starts a new session. */
class SessionManager(core: MeasurementCore) : MeasurementScope(core) {

    /**
     * Example: now = 5,000,000 ms after an expired session gives session id 5000, the time in
     * whole seconds; lastSessionActivity is updated whether or not the session expired.
     */
    fun onActivity(now: Long) {
        val prefs = getPrefs()
        if (prefs.isSessionExpired(now)) {
            prefs.sessionId.set(now / 1000)
            getLogger().verbose.log("New session started, id", now / 1000)
        }
        prefs.lastSessionActivity.set(now)
    }
}
