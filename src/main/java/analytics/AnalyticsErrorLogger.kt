/*
 * Reports an error to Sentry. It adds an error-level breadcrumb in the purchase category, captures
 * the message, then captures the throwable's cause if there is one.
 */
package analytics

import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel

class AnalyticsErrorLogger {
    fun logError(message: String, throwable: Exception?) {
        Sentry.configureScope { scope ->
            scope.addBreadcrumb(Breadcrumb(message).apply { category = "purchase"; level = SentryLevel.ERROR })
        }
        Sentry.captureMessage(message)
        throwable?.cause?.let { Sentry.captureException(it) }
    }
}
