package app.chat

import app.chat3.GetChatContinuation
import kotlinx.coroutines.withContext

internal suspend fun MyChatsViewModel.updateChat(chatId: String) {
    // Runs the continuation on the use case's own dispatcher and suspends until it finishes.
    withContext(observeChatUseCase.schedulerProvider.dispatcher(), GetChatContinuation(observeChatUseCase, chatId))
    // Cleared only after the update returns, so a thrown exception leaves it set.
    isUpdating = false
}
