/*
 * Three states, with conversions from a serialized character, a bundle string and a nullable
 * Boolean; every unknown input maps to UNINITIALIZED.
 */
package measurement

/** A consent's state and the character that stands for it in a serialized consent. */
enum class ConsentStatus(@JvmField val code: Char) {
    UNINITIALIZED('-'),
    DENIED('0'),
    GRANTED('1');

    companion object {
        /**
         * A null or unknown character, such as 'x', gives UNINITIALIZED.
         */
        @JvmStatic
        fun fromCode(code: Char?): ConsentStatus = values().firstOrNull { it.code == code } ?: UNINITIALIZED

        /** "granted" or "denied" as a bundle holds them; anything else is UNINITIALIZED. */
        @JvmStatic
        fun fromString(value: String?): ConsentStatus = when (value) {
            "granted" -> GRANTED
            "denied" -> DENIED
            else -> UNINITIALIZED
        }

        /**
         * null means no value was given, so it stays UNINITIALIZED rather than DENIED.
         */
        @JvmStatic
        fun of(granted: Boolean?): ConsentStatus = when (granted) {
            null -> UNINITIALIZED
            true -> GRANTED
            false -> DENIED
        }
    }
}
