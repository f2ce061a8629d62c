package app.chat3

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.ChatRepository

/**
 * Reads the chats kept locally, on the io dispatcher, without asking the server.
 */
class GetChatsUseCase(
    private val chatRepository: ChatRepository,
    private val appDispatchers: AppDispatchers
) {

    suspend fun getCachedChats() = withContext(appDispatchers.io()) { chatRepository.getCachedChats() }
}
