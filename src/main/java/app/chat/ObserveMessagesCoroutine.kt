/*
 * Replaces observedMessages with each emission of the message flow, then re-inserts date
 * separators.
 */
package app.chat

import app.chat.model.Chat
import kotlinx.coroutines.flow.collect

suspend fun ChatViewModel.observeMessages(chat: Chat) {
        getMessagesUseCase.observe(chat).collect {
            observedMessages.clear()
            observedMessages.addAll(it)
            insertDateSeparators()
        }
    }
