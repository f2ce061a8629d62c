/*
 * Deletes a chat by id, suspending while the use case runs on its IO context.
 */
package app.chat

import kotlinx.coroutines.withContext

suspend fun ChatListViewModel.DeleteChatCoroutine(chatId: String) {

    withContext(deleteChatUseCase.schedulerProvider.io()) {

        deleteChatUseCase.deleteChat(chatId)
    }
}
