/*
 * Caches instances in a map keyed by app id, null included. The private constructor leaves
 * getInstance as the only way to get one.
 */
package firebase

/** One app per app id, the same instance each time the id is asked for. */
class AppRegistry private constructor(@JvmField val appId: String?) {
    companion object {
        private val apps = HashMap<String?, AppRegistry>()

        /**
         * Locking apps makes two threads that ask for the same id get one instance.
         */
        @JvmStatic
        fun getInstance(appId: String?): AppRegistry =
            synchronized(apps) { apps.getOrPut(appId) { AppRegistry(appId) } }
    }
}
