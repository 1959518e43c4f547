/*
 * A mutable box; Example prints its value after running a TaskRunnable that was given it.
 */
package holders

/** Holds the value a TaskRunnable of an unlisted kind stores. */
class ValueHolder {
    @JvmField
    var value: Any? = null
}
