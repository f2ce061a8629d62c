package app.resend

import analytics.AnalyticsErrorLogger

/**
 * Holds the error logger only and declares no behaviour of its own.
 */
class LogBillingErrorUseCase(val errorLogger: AnalyticsErrorLogger)
