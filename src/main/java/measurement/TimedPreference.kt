package measurement

/** A stored time window (health monitoring) of the given length, kept in the prefs. */
class TimedPreference(@JvmField val prefs: MeasurementPrefs, @JvmField val intervalMillis: Long)
