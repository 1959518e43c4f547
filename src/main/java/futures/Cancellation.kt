package futures

/** The value of an AbstractResultFuture once it is cancelled. */
class Cancellation(@JvmField val wasInterrupted: Boolean, @JvmField val cause: Throwable?)

/** The value of an AbstractResultFuture that failed with cause. */
class Failure(@JvmField val cause: Throwable)
