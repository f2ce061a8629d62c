package app.util

/**
 * Default state
 */
object StateIdle : State<Nothing>()
