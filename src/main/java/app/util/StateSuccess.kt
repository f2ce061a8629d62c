package app.util

/**
 * Success state
 */
data class StateSuccess<T>(val value: T) : State<T>()
