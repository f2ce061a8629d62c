package app.util

/**
 * Base state
 */
sealed class State<out T>
