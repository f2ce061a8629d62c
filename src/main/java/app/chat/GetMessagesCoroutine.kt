/*
 * Fetches messages for a chat into allMessages. The first load takes the default page and requests
 * a scroll to the bottom. Later loads fetch only what follows the newest shown message and mark
 * the last fetched one as read.
 */
package app.chat

import app.di.Result
import app.tasks.postStringLiveData
import app.chat.model.Chat

suspend fun ChatViewModel.getMessages(chat: Chat) {
        val wasEmpty = allMessages.isEmpty()
        getMessagesUseCase.setHasMoreBefore(true)

        val result = if (wasEmpty) {
            getMessagesUseCase(chat = chat)
        } else {
            // Fetch only what came after the newest message already shown
            val anchor = allMessages.last().message.uuid
            getMessagesUseCase(messageParentId = anchor, chat = chat, direction = "after").also {
                if (it is Result.Success) {
                    // markAsRead gets a null messageId when the fetched list is empty.
                    getMessagesUseCase.markAsRead(chat = chat, messageId = it.data.lastOrNull()?.message?.uuid)
                }
            }
        }

        when (result) {
            is Result.Success -> {
                // New messages go to the end of allMessages, after the current newest one.
                allMessages.addAll(result.data)
                if (wasEmpty) {
                    scrollToBottomPending = true
                }
            }
            is Result.Failure -> {
                result.error.message?.let { postStringLiveData(it, errorMessage) }
            }
        }
    }
