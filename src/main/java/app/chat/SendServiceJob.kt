/*
 * Buys the service attached to an incoming service message on the IO dispatcher and updates the
 * view model according to the outcome. Success clears pendingFile. Lacking sessions keeps the
 * message pending and posts the price. Any other failure posts the error text and resets
 * purchasing.
 */
package app.chat

import app.di.Result
import app.chat2.IncomingServiceMessage
import app.tasks.postStringLiveData
import app.util.Event
import kotlinx.coroutines.withContext
import net.zennorel.data.model.exception.InsufficientSessionsException

internal class SendServiceJob(
    private val session: IncomingServiceMessage,
    private val viewModel: ChatViewModel,
) {
    suspend fun run() {
        val message = session.message
        val value = withContext(viewModel.buyServiceUseCase.schedulerProvider.io()) {
            viewModel.buyServiceUseCase.buyService(message.chatUuid, message)
        }

        when {
            value is Result.Success -> viewModel.pendingFile = null
            // Must stay above the generic Failure branch, which would otherwise catch this case as
            // well.
            value is Result.Failure && value.exception is InsufficientSessionsException -> {
                // Keep the service pending until more sessions are bought
                viewModel.pendingFile = session
                // The price is null when the message has no action, and the Event still fires.
                viewModel.audioProgress.value = Event(message.action?.price)
            }
            value is Result.Failure -> {
                // When the exception has no message nothing is posted, but the resets below still
                // run.
                value.exception.message?.let { postStringLiveData(it, viewModel.errorMessage) }
                session.purchasing = false
                // Re-emits the current messageList in a new Event so observers see purchasing
                // reset to false.
                viewModel.messagesList.value = Event(viewModel.messageList)
                viewModel.pendingFile = null
            }
            else -> Unit
        }
    }
}
