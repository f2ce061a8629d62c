package analytics

import dispatch.CallbackDispatcher
import io.sentry.K0_2

object AnalyticsErrorLogger {
    /**
     * Records a breadcrumb and message, then the cause only when one exists.
     */
    fun logError(message: String, throwable: Exception?) {
        K0_2.b().q(CallbackDispatcher(21, message))
        K0_2.b().u(message)
        // Only the wrapped cause is captured; a throwable without a cause adds nothing.
        throwable?.cause?.let { K0_2.b().s(it) }
    }
}
