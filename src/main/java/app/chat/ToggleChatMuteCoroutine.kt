package app.chat

import app.chat.model.Chat
import app.chat3.MuteChatLambda
import app.di.Result
import app.tasks.postStringLiveData
import kotlinx.coroutines.withContext

suspend fun MyChatsViewModel.ToggleChatMuteCoroutine(chat: Chat) {

    val chatId = chat.uuid

    // Requests the opposite of the chat's current muted state.
    val mute = !chat.isMuted

    when (val result = withContext(muteChatUseCase.schedulerProvider.io()) {

        app.chat3.MuteChatLambda(
            chatId,
            mute
        )
    }) {

        is Result.Failure -> result.exception.message?.let {

            postStringLiveData(it, _errorMessage)
        }

        else -> { Unit }
    }
}
