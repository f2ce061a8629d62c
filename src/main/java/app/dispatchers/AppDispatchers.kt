package app.dispatchers

import o7.A_2

/**
 * Coroutine dispatchers are supplied through this interface so callers need not name concrete
 * ones.
 */
interface AppDispatchers {

    val background: A_2
    val ui: A_2
}
