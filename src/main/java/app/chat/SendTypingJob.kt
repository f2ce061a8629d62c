/*
 * Sends one typing notification for the chat on the typing use case's IO dispatcher and discards
 * the result.
 */
package app.chat

import app.chat.model.Chat
import kotlinx.coroutines.withContext

internal class SendTypingJob(
    private val viewModel: ChatViewModel,
    private val chat: Chat,
) {
    suspend fun run() {
        withContext(viewModel.sendTypingUseCase.schedulerProvider.io()) {
            viewModel.sendTypingUseCase.sendTyping(chat.uuid)
        }
    }
}
