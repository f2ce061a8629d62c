/*
 * Re-sends stored purchases on the default dispatcher and posts a SUCCESS payment state only on
 * success. OnRestartLambda launches it as a separate coroutine, and a failure posts nothing.
 */
package ui.main

import app.di.Result
import app.purchases.PaymentState
import app.util.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class ResendPurchasesLambda(private val viewModel: MainViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val useCase = viewModel.resendPurchasesUseCase
        val result = withContext(useCase.schedulerProvider.default()) { useCase.resendPurchases() }
        if (result is Result.Success) {
            viewModel.purchaseStatus.postValue(Event(PaymentState.SUCCESS))
        }
    }
}
