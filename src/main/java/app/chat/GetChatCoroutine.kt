/*
 * Loads one chat and refreshes its limit when a closed session still has unread messages. It then
 * starts message loading and passes on the unread count. pendingMessagesEvent is reset after both
 * success and failure.
 */
package app.chat

import app.di.Result
import app.chat.model.ChatStatus
import app.util.Event
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

suspend fun ChatViewModel.getChat(chatId: String) {
        val result = observeChatUseCase(chatId)

        when (result) {
            is Result.Success -> {

                val chat = result.data

                if (chat.session?.status == ChatStatus.CLOSED && chat.unreadCount > 0)
                    updateChatLimit(chat.uuid, chat.session.expirationDate)

                // Launched separately, so getChat returns without waiting for the messages.
                viewModelScope.launch {
                    getMessages(chat)
                }
                getExternalUnreadCount(chat.unreadCount)
            }

            is Result.Failure -> {}
        }
        pendingMessagesEvent.value = Event(false)

    }
