/*
 * Pages older messages into allMessages until the replied-to message appears, or a fetch fails or
 * returns nothing. It then requests a scroll to that message unless scrollFirst is set.
 */
package app.chat

import app.di.Result
import app.chat.model.Chat

suspend fun ChatViewModel.repliedMessageClicked(
        chat: Chat,
        replyToId: String,
        scrollFirst: Boolean
    ) {
        // Keep loading older pages until the replied message shows up or nothing more comes
        var done = false
        while (!done) {
            val result = getMessagesUseCase(messageParentId = allMessages.firstOrNull()?.message?.uuid, chat = chat)
            done = if (result is Result.Success && result.data.isNotEmpty()) {
                allMessages.addAll(0, result.data)
                allMessages.firstOrNull { it.message.uuid == replyToId } != null
            } else {
                true
            }
        }
        // The loop ends only when done is true, so only scrollFirst decides here. The scroll is
        // requested even if the message was never found.
        if (done && !scrollFirst) {
            scrollToMessageId = replyToId
        }
        isLoadingMore = false
    }
