/*
 * Answers two questions for the start: whether the consent-migration flag is on, and whether a
 * migration is still pending in the prefs.
 */
package measurement

/** A consent migration left pending in the prefs; the start clears it when the flag is on. */
class ConsentMigration(core: MeasurementCore) : MeasurementScope(core) {

    fun isEnabled(): Boolean = ConfigFlags.consentMigration.get(null)

    /**
     * A null state and an empty state both count as nothing pending.
     */
    fun isPending(): Boolean = !getPrefs().migrationState.get().isNullOrEmpty()
}
