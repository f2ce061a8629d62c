package core

/**
 * Throws the encapsulated exception if this is an [Outcome.Failure].
 */
internal fun Any?.throwOnFailure() {
    // Any other value, including null, returns normally.
    if (this is Outcome.Failure) throw exception
}

internal fun createFailure(exception: Throwable): Outcome.Failure {
    return Outcome.Failure(exception)
}
