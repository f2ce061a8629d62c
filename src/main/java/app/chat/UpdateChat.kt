package app.chat

import kotlinx.coroutines.withContext

internal suspend fun ChatListViewModel.updateChat(chatId: String) {
    // Reloads the chat on the use case's own dispatcher and suspends until it finishes.
    withContext(observeChatUseCase.appDispatchers.dispatcher()) { observeChatUseCase.getChat(chatId) }
    // Cleared only after the update returns, so a thrown exception leaves it set.
    isLoading = false
}
