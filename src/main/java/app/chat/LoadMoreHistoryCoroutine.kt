/*
 * Prepends an older page before the oldest shown message and recomputes pageCount. isLoadingMore
 * is cleared whether or not the fetch succeeded.
 */
package app.chat

import app.di.Result
import app.tasks.postStringLiveData
import app.chat.model.Chat
import kotlin.math.ceil

suspend fun ChatViewModel.loadMoreHistory(chat: Chat) {
        // The anchor is null when nothing is loaded yet.
        val anchor = allMessages.firstOrNull()?.message?.uuid
        when (val result = getMessagesUseCase(messageParentId = anchor, chat = chat)) {
            is Result.Success -> {
                val more = result.data
                if (more.isNotEmpty()) {
                    allMessages.addAll(0, more)
                    // Pages hold 20 messages, so 41 messages give ceil(2.05) = 3.
                    pageCount = kotlin.math.ceil(allMessages.size / 20.0).toInt()
                }
            }
            is Result.Failure -> {
                result.error.message?.let { postStringLiveData(it, errorMessage) }
            }
        }
        isLoadingMore = false
    }
