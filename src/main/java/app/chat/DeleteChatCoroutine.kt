package app.chat

import app.chat3.DeleteChatContinuation
import kotlinx.coroutines.withContext

suspend fun MyChatsViewModel.DeleteChatCoroutine(chatId: String) {

    // Runs the deletion on the use case's io dispatcher.
    withContext(deleteChatUseCase.schedulerProvider.io()) {

        app.chat3.DeleteChatContinuation(chatId)
    }
}
