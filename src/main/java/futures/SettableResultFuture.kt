package futures

/** A future its owner completes through set, setException or cancel. */
class SettableResultFuture : AbstractResultFuture()
