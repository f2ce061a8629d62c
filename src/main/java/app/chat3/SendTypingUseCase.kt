/*
 * Sends a typing signal for one chat through the chat repository.
 */
package app.chat3

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.ChatRepository

class SendTypingUseCase(
    private val chatRepository: ChatRepository,
    val schedulerProvider: AppDispatchers
) {
    suspend fun sendTyping(chatId: String) = chatRepository.sendTyping(chatId)
}
