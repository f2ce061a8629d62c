/*
 * Sends one outgoing message through sendMessageUseCase on its IO dispatcher and passes the
 * result, success or failure, to handleSendResult with the same OutgoingMessage.
 */
package app.chat

import app.chat.model.Chat
import app.chat2.OutgoingMessage
import kotlinx.coroutines.withContext

internal class SendMessageJob(
    private val viewModel: ChatViewModel,
    private val chat: Chat,
    private val outgoing: OutgoingMessage,
) {
    suspend fun run() {
        val value = withContext(viewModel.sendMessageUseCase.schedulerProvider.io()) {
            viewModel.sendMessageUseCase.sendMessage(chat.uuid, outgoing.message)
        }

        viewModel.handleSendResult(value, outgoing)
    }
}
