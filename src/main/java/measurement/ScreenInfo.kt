package measurement

/** A screen as kind 11 sends it to the service. */
data class ScreenInfo(val screenName: String?, val screenClass: String?, val screenId: Long)
