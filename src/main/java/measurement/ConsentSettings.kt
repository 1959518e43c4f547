/*
 * Keeps one status per storage type in an EnumMap, with the source it came from. It converts to
 * and from a string of one character per type, and reads from a bundle. canOverride lets an equal
 * or lower source win: source 30 replaces a stored 30 or 100, but not a manifest -10. The init
 * block fills every type in TYPES, so serialized never meets a missing key.
 */
package measurement

import android.os.Bundle
import java.util.EnumMap

/**
 * Storage consent (ad and analytics storage) and the source that set it. A lower source number
 * wins: -10 the manifest, 30 the init bundle, 100 when nothing is stored.
 */
class ConsentSettings(consents: Map<ConsentType, ConsentStatus>?, @JvmField val source: Int) {
    @JvmField val consents = EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java)

    init {
        // Types missing from the given map, or a null map, default to UNINITIALIZED.
        for (type in TYPES) this.consents[type] = consents?.get(type) ?: ConsentStatus.UNINITIALIZED
    }

    constructor(source: Int) : this(null, source)

    /** Only a DENIED status withholds consent. */
    fun isGranted(type: ConsentType): Boolean = consents[type] != ConsentStatus.DENIED

    /** One status character a type, in TYPES order. */
    val serialized: String
        get() = TYPES.map { consents[it]!!.code }.joinToString("")

    override fun toString() = "ConsentSettings($serialized, source $source)"

    companion object {
        @JvmField val TYPES = listOf(ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE)

        /** Whether a consent from source may replace one stored from storedSource. */
        @JvmStatic
        fun canOverride(source: Int, storedSource: Int): Boolean = source <= storedSource

        /**
         * Position i is read for TYPES[i]: "10" gives ad storage GRANTED and analytics DENIED, and
         * a short or null string leaves the rest UNINITIALIZED.
         */
        @JvmStatic
        fun parse(serialized: String?, source: Int): ConsentSettings =
            ConsentSettings(TYPES.withIndex().associate { (i, type) ->
                type to ConsentStatus.fromCode(serialized?.getOrNull(i))
            }, source)

        /**
         * Each type is read by its key, as "granted" or "denied".
         */
        @JvmStatic
        fun fromBundle(source: Int, bundle: Bundle?): ConsentSettings =
            ConsentSettings(TYPES.associateWith { ConsentStatus.fromString(bundle?.getString(it.key)) }, source)
    }
}
