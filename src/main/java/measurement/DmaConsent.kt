/*
 * Holds the AD_USER_DATA status with its source, region flag and policy note. It converts to and
 * from a four-part, colon-separated string and from a bundle. The init block keeps only
 * AD_USER_DATA from any map given, defaulting it to UNINITIALIZED, so consents always has that
 * key.
 */
package measurement

import android.os.Bundle
import java.util.EnumMap

/**
 * DMA consent (ad user data), its source (lower wins, 100 when none is stored), whether the DMA
 * rules apply and a note on the policy behind it.
 */
class DmaConsent(
    consents: Map<ConsentType, ConsentStatus>?,
    @JvmField val source: Int,
    @JvmField val regionApplies: Boolean?,
    @JvmField val policyNote: String?,
) {
    @JvmField val consents = EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java)

    init {
        this.consents[ConsentType.AD_USER_DATA] = consents?.get(ConsentType.AD_USER_DATA) ?: ConsentStatus.UNINITIALIZED
    }

    constructor(adUserData: Boolean?, source: Int, regionApplies: Boolean?, policyNote: String?) :
        this(mapOf(ConsentType.AD_USER_DATA to ConsentStatus.of(adUserData)), source, regionApplies, policyNote)

    /** "source:status:region:note", region being 1, 0 or empty. */
    val serialized: String
        get() {
            // null, true and false become "", "1" and "0", which parse maps back.
            val region = when (regionApplies) { null -> ""; true -> "1"; false -> "0" }
            // Source 30, granted, region true and no note give "30:1:1:".
            return "$source:${consents[ConsentType.AD_USER_DATA]!!.code}:$region:${policyNote ?: ""}"
        }

    override fun toString() = "DmaConsent($serialized)"

    companion object {
        /** A stored DMA consent; nothing stored reads as no values with source 100. */
        @JvmStatic
        fun parse(serialized: String?): DmaConsent {
            // limit 4 keeps any colons in the note inside the last part, so "30:1:1:a:b" gives the
            // note "a:b".
            val parts = serialized?.split(":", limit = 4)
            // Fewer than four parts, as in "30:1", count as nothing stored.
            if (parts == null || parts.size < 4) return DmaConsent(null as Boolean?, 100, null, null)
            val consents = mapOf(ConsentType.AD_USER_DATA to ConsentStatus.fromCode(parts[1].firstOrNull()))
            val region = when (parts[2]) { "1" -> true; "0" -> false; else -> null }
            // A source that is not a number falls back to 100, and an empty note becomes null,
            // matching how serialized writes a null note.
            return DmaConsent(consents, parts[0].toIntOrNull() ?: 100, region, parts[3].ifEmpty { null })
        }

        /**
         * A bundle says nothing about region or note, so both are null.
         */
        @JvmStatic
        fun fromBundle(source: Int, bundle: Bundle?): DmaConsent = DmaConsent(
            mapOf(ConsentType.AD_USER_DATA to ConsentStatus.fromString(bundle?.getString(ConsentType.AD_USER_DATA.key))),
            source, null, null
        )

        /** The bundle's ad_personalization as true (granted), false (denied) or null. */
        @JvmStatic
        fun getPersonalization(bundle: Bundle?): Boolean? = when (ConsentStatus.fromString(bundle?.getString("ad_personalization"))) {
            // Anything other than granted or denied, including a missing key, gives null.
            ConsentStatus.GRANTED -> true
            ConsentStatus.DENIED -> false
            else -> null
        }
    }
}
