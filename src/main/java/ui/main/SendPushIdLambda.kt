/*
 * Reports that the push with the given id was clicked by running the use case's continuation on
 * the io dispatcher, and discards its result.
 */
package ui.main

import app.profile.usecases.SendPushClickedContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class SendPushIdLambda(private val viewModel: MainViewModel, private val pushId: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val useCase = viewModel.sendPushClickedUseCase
        withContext(useCase.schedulerProvider.io(), SendPushClickedContinuation(useCase, pushId))
    }
}
