package app.chat3

import app.chat.model.Chat
import app.di.Result
import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.ChatRepository

class ObserveChatUseCase(
    private val chatRepository: ChatRepository,
    val appDispatchers: AppDispatchers
) {
    suspend fun getChat(chatId: String): Result<Chat> = chatRepository.getChat(chatId)
}
