/*
 * Sends a kept store purchase to the server and reports the outcome as a Result. It finds the
 * purchase by token in pendingPurchases, stores it as unsent, and retries the remote create call.
 * On success, or on a duplicate-purchase error, it runs handleSendResult. Other failures are
 * logged, and the result is returned.
 */
package app.resend

import android.text.TextUtils
import app.di.Result
import app.util.RetrofitUtils
import billing.model.UnsentPurchase
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun PurchaseUseCase.sendPurchase(purchaseToken: String) =
    withContext(externalScope.coroutineContext) {
        withContext(schedulerProvider.ui) {
            val purchase = pendingPurchases.find {
                it.purchaseToken == purchaseToken
            }

            if (purchase != null) {
                // Only the first product of the purchase is stored, sent and later tracked.
                billingRepository.startChat(
                    UnsentPurchase(
                        purchaseToken,
                        purchase.products[0],
                        purchase.purchaseTime
                    )
                )
            } else {
                // If the token is not in pendingPurchases, the call fails with a bare Exception,
                // and nothing is stored or sent.
                return@withContext Result.failure(Exception())
            }

            val result = RetrofitUtils.retry<Unit>(5, 1000) {
                billingRepository.createChatRemote(
                    purchase.products[0],
                    purchaseToken,
                    purchase.purchaseTime
                )
            }
            // Only a Success from the retried call runs the completion steps.
            if (result is Result.Success) {
                handleSendResult(
                    purchaseToken,
                    purchase.products[0],
                    billingRepository,
                    analytics
                )
            }
            if (result is Result.Failure) {
                val exception = result.exception
                if (exception is HttpException) {
                    val httpException = exception as HttpException
                    val errorResponse =
                        RetrofitUtils.parseResponse(httpException.response()?.errorBody())
                    errorResponse?.detail?.let {
                        // If the server says the purchase is a duplicate, it is treated as
                        // accepted: it is finished locally and Success(Unit) is returned.
                        if (it.contains("duplicate purchase")) {
                            handleSendResult(
                                purchaseToken,
                                purchase.products[0],
                                billingRepository,
                                analytics
                            )
                            return@withContext Result.success(Unit)
                        } else {
                            errorLogger.logError(it, exception)
                        }
                    } ?: run {
                        val errorMessage = httpException.response()?.raw()?.message
                        if (!TextUtils.isEmpty(errorMessage)) {
                            errorLogger.logError(errorMessage!!, exception)
                        } else {
                            errorLogger.logError(
                                "Unknown api error",
                                exception
                            )
                        }
                    }
                    // Only HTTP errors with a parsed body become a failure carrying its detail.
                    // Other failures fall through to the final return.
                    errorResponse?.let {
                        return@withContext Result.failure(Exception(it.detail))
                    }
                } else {
                    // Failures that are not HTTP errors are logged with their own message, or with
                    // a fixed text when they have none.
                    val message = (exception.message ?: "Unknown error")
                    errorLogger.logError(message, exception)
                }
            }
            // Returns a Success, or any failure not replaced above, just as the retry produced it.
            result
        }
    }
