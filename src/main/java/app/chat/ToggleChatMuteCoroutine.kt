/*
 * Flips a chat's muted flag through the mute use case on an IO context and posts a failure's
 * message to errorMessage. Success and failures without a message are ignored.
 */
package app.chat

import app.chat.model.Chat
import app.di.Result
import app.tasks.postStringLiveData
import kotlinx.coroutines.withContext

suspend fun ChatListViewModel.ToggleChatMuteCoroutine(chat: Chat) {

    val chatId = chat.uuid

    val mute = !chat.muted

    when (val result = withContext(muteChatUseCase.appDispatchers.io()) {

        muteChatUseCase.muteChat(
            chatId,
            mute
        )
    }) {

        is Result.Failure -> result.exception.message?.let {

            postStringLiveData(it, errorMessage)
        }

        else -> { Unit }
    }
}
