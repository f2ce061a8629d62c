/*
 * Gives the chats list its data from ChatRepository. getChats fetches one page and moves that call
 * onto the io dispatcher, so callers may start it from the main thread. chatsFlow and
 * getCachedChats pass the repository's results through without switching dispatcher.
 */
package app.chat3

import app.chat.model.Chat
import app.di.Result
import app.dispatchers.AppDispatchers
import app.response.BaseListInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.ChatRepository

/**
 * Pages of chats come from the server; chatsFlow follows the chats the repository keeps.
 */
class GetChatsUseCase(
    private val chatRepository: ChatRepository,
    val appDispatchers: AppDispatchers
) {
    suspend fun getChats(page: Int): Result<BaseListInfo<Chat>> = withContext(appDispatchers.io()) {
        chatRepository.getChats(page)
    }

    fun chatsFlow(): Flow<List<Chat>> = chatRepository.observeChats()

    suspend fun getCachedChats(): Result<List<Chat>> = chatRepository.getCachedChats()
}
