package core

import platform.ErrorReporter
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Adds the specified exception to the exceptions suppressed by this one,
 * unless both are the same instance.
 *
 * @param exception the exception to be added to the suppressed exceptions list
 */
internal infix fun Throwable.addSuppressedIfDifferent(exception: Throwable) {
    // Identity check, not equals: only the very same instance is skipped, since a throwable cannot
    // suppress itself.
    if (this !== exception) {
        ErrorReporter.instance.addSuppressed(this, exception)
    }
}

/**
 * Returns the stack trace of this [Throwable] as a string.
 */
internal fun Throwable.stackTraceString(): String {
    val writer = StringWriter()
    val printWriter = PrintWriter(writer)
    this.printStackTrace(printWriter)
    // Flush so any buffered text reaches the StringWriter before it is read.
    printWriter.flush()
    return writer.toString()
}
