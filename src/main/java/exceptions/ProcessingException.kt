/*
 * A Throwable subtype that takes an optional message, null by default.
 */
package exceptions

class ProcessingException(message: String? = null) : Throwable(message)
