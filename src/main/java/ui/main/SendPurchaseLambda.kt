/*
 * Sends one purchase by id to the server and reports the outcome through the view model's events.
 */
package ui.main

import app.di.Result
import app.purchases.PaymentState
import app.resend.sendPurchase
import app.util.Event
import kotlinx.coroutines.CoroutineScope

class SendPurchaseLambda(private val viewModel: MainViewModel, private val purchaseId: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val useCase = viewModel.purchaseUseCase
        val result = useCase.sendPurchase(purchaseId)
        // Success posts a SUCCESS payment state followed by a logout event.
        if (result is Result.Success) {
            viewModel.purchaseStatus.postValue(Event(PaymentState.SUCCESS))
            viewModel.logoutEvents.postValue(Event(Unit))
        } else {
            // Any failure posts SERVER_ERROR; the exception message follows as an error message
            // only when it is non-null.
            if (result is Result.Failure) {
                viewModel.purchaseStatus.postValue(Event(PaymentState.SERVER_ERROR))
                val message = result.exception.message
                if (message != null) {
                    viewModel.errorMessages.postValue(Event(message))
                }
            }
        }
    }
}
