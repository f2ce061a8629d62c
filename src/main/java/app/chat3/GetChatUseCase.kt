/*
 * Loads a chat through the chat repository and keeps the last successfully loaded chat and its
 * observer in this instance.
 */
package app.chat3

import app.chat.model.Chat
import app.di.Result
import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.ChatRepository

class GetChatUseCase
constructor(
    private val chatRepository: ChatRepository,
    private val schedulerProvider: AppDispatchers
) {
    private var currentChat: Chat? = null
    private var chatObserver: Any? = null
    suspend fun getChat(chatId: String)
    : Result<Chat> = chatRepository.getChat(chatId).also {
        // A failure leaves the chat and observer from an earlier success in place, and the
        // repository's result is returned unchanged either way.
        when (it) {
            is Result.Success -> {
                setChat(it.value)
                chatObserver = currentChat?.observer()
            }

            is Result.Failure -> {}
        }
    }

    private fun setChat(chat: Chat) {
        currentChat = chat
    }
}
