package app.util

/**
 * Error state
 */
data class StateError(val message: String?, val cause: Exception?) : State<Nothing>()
