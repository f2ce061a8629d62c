/*
 * Resends an existing message on the IO dispatcher of the use case that matches whether it carries
 * data, then passes the result to handleSendResult.
 */
package app.chat

import app.chat.model.Chat
import app.chat2.Message2
import app.chat2.OutgoingMessage
import kotlinx.coroutines.withContext

internal class ResendMessageJob(
    private val item: Message2,
    private val viewModel: ChatViewModel,
    private val chat: Chat,
) {
    suspend fun run() {
        // Messages without data go through the file message use case
        val result = if (item.message.data == null) {
            withContext(viewModel.messagesUseCase.schedulerProvider.io()) {
                viewModel.messagesUseCase.send(chat.uuid, item.message)
            }
        } else {
            withContext(viewModel.sendMessageUseCase.schedulerProvider.io()) {
                viewModel.sendMessageUseCase.sendMessage(chat.uuid, item.message)
            }
        }

        // Precondition: item must be an OutgoingMessage, or this cast throws after the send has
        // already happened.
        viewModel.handleSendResult(result, item as OutgoingMessage)
    }
}
