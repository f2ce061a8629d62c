/*
 * Forwards a billing error message to the analytics logger without a throwable.
 */
package app.resend

import analytics.AnalyticsErrorLogger

class LogBillingErrorUseCase(val errorLogger: AnalyticsErrorLogger) {
    operator fun invoke(message: String) = errorLogger.logError(message, null)
}
