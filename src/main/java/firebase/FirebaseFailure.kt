package firebase

/** A failure reported by a Firebase service. */
open class FirebaseFailure(message: String) : Exception(message)
