/*
 * Sends each purchase from billingRepository.getActiveChatIds to the server with createChatRemote
 * on the IO dispatcher. Each send goes through RetrofitUtils.retry before its outcome is judged. A
 * success goes to handleSendResult. A failure is logged with the most specific message available.
 * A "duplicate purchase" error is treated like a success and ends the run. Both exit paths return
 * Result.success(Unit), so per-purchase failures only reach errorLogger.
 */
package app.resend

import analytics.Analytics
import analytics.AnalyticsErrorLogger
import app.di.Result
import app.dispatchers.AppDispatchers
import app.util.RetrofitUtils
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.BillingRepository
import retrofit2.HttpException

class ResendPurchasesUseCase(
    val billingRepository: BillingRepository,
    val analytics: Analytics,
    val errorLogger: AnalyticsErrorLogger,
    val schedulerProvider: AppDispatchers
) {

    /**
     * Purchases are handled one at a time in list order, so a purchase that fails never stops the
     * ones after it.
     */
    suspend fun resendPurchases(): Result<Unit> = withContext(schedulerProvider.io) {
        val unsentPurchases = billingRepository.getActiveChatIds()
        for (unsentPurchase in unsentPurchases) {
            // Passes maxAttempts 5 and delayMillis 1000 to retry, which hands back a Result rather
            // than throwing.
            val result = RetrofitUtils.retry(
                maxAttempts = 5,
                delayMillis = 1000L
            ) {
                billingRepository.createChatRemote(
                    unsentPurchase.sku,
                    unsentPurchase.token,
                    unsentPurchase.purchaseTime
                )
            }
            // Only the success branch acts here; failures are handled by the block below.
            when (result) {
                is Result.Success -> {
                    handleSendResult(
                        purchaseToken = unsentPurchase.token,
                        sku = unsentPurchase.sku,
                        chatService = billingRepository,
                        analytics = analytics
                    )
                }
                is Result.Failure -> Unit
            }
            if (result is Result.Failure) {
                val exception = result.exception
                if (exception is HttpException) {
                    // Parses the HTTP error body, whose detail text then picks how the failure is
                    // handled.
                    val errorResponse = RetrofitUtils.parseResponse(exception.response()?.errorBody())
                    val detailMessage = errorResponse?.detail
                    if (detailMessage != null) {
                        when {
                            // A substring match, so any detail text containing this phrase counts,
                            // and the remaining purchases are skipped.
                            detailMessage.contains("duplicate purchase") -> {
                                handleSendResult(
                                    purchaseToken = unsentPurchase.token,
                                    sku = unsentPurchase.sku,
                                    chatService = billingRepository,
                                    analytics = analytics
                                )
                                // The server already knows this purchase: finish the whole run here.
                                return@withContext Result.success(Unit)
                            }
                            else -> {
                                // Other server details are logged, and the loop moves on to the
                                // next purchase.
                                errorLogger.logError(detailMessage, exception)
                            }
                        }
                    } else {
                        // Without a detail, it falls back to the raw HTTP status message; a null
                        // or empty message gets the generic text.
                        val errorMessage = exception.response()?.raw()?.message
                        if (!errorMessage.isNullOrEmpty()) {
                            errorLogger.logError(errorMessage!!, exception)
                        } else {
                            errorLogger.logError(
                                "Unknown api error",
                                exception
                            )
                        }
                    }
                } else {
                    // A failure that is not an HTTP error is logged with its own message or a
                    // fixed fallback.
                    val message = exception.message ?: "Unknown server error"
                    errorLogger.logError(message, exception)
                }
            }
        }
        Result.success(Unit)
    }

}
