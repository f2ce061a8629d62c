/*
 * Mutes or unmutes a chat by id, passing straight to ChatRepository without switching dispatcher.
 */
package app.chat3

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.ChatRepository

class MuteChatUseCase(
    private val chatRepository: ChatRepository,
    val appDispatchers: AppDispatchers
) {
    suspend fun muteChat(chatId: String, mute: Boolean) = chatRepository.muteChat(chatId, mute)
}
