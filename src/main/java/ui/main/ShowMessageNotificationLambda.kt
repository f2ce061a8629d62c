/*
 * Decides from the cached chats whether to post an incoming chat message notification.
 */
package ui.main

import app.chat2.Message2
import app.di.Result
import app.util.Event
import kotlinx.coroutines.CoroutineScope

class ShowMessageNotificationLambda(private val viewModel: MainViewModel, private val notification: Message2) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = viewModel.getChatsUseCase.getCachedChats()
        if (result is Result.Success) {
           val chats = result.value
            val unreadChats = chats.filter { it.unreadCount > 0 }
            val unreadChatIds = unreadChats.map { it.uuid }
            // Suppressed only when its chat has unread messages, for example unreadCount 3; with 0
            // it is posted, and it is always posted when cached chats can't be read.
            if (!unreadChatIds.contains(notification.message.chatUuid)) {
                viewModel.purchaseEvents.postValue(Event(notification))
            }
        } else {
            viewModel.purchaseEvents.postValue(Event(notification))
        }
    }
}
