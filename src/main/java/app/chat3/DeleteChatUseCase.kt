/*
 * Deletes one chat by passing its id straight to the chat repository.
 */
package app.chat3

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.ChatRepository

class DeleteChatUseCase(
    private val chatRepository: ChatRepository,
    val schedulerProvider: AppDispatchers
) {
    suspend fun deleteChat(chatId: String) = chatRepository.deleteChat(chatId)

}
