/*
 * Blocks or unblocks one chat by passing the chat id and the flag straight to the chat repository.
 */
package app.chat3

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.ChatRepository

class BlockChatUseCase(
    private val chatRepository: ChatRepository,
    val schedulerProvider: AppDispatchers
) {
    suspend fun blockChat(chatId: String, blocked: Boolean) = chatRepository.blockChat(chatId, blocked)

}
