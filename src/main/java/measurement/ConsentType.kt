/*
 * ConsentSettings covers the two storage types; DmaConsent covers AD_USER_DATA.
 */
package measurement

/** A consent type and the key it has in bundles. */
enum class ConsentType(@JvmField val key: String) {
    AD_STORAGE("ad_storage"),
    ANALYTICS_STORAGE("analytics_storage"),
    AD_USER_DATA("ad_user_data"),
}
