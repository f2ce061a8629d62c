package exceptions

/**
 * Extends Throwable directly, so catch blocks for Exception do not catch it.
 */
class ProcessingException : Throwable()
