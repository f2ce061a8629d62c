package net.zennorel.data.source.repositories

import kotlinx.coroutines.sync.withLock
import app.chat2.MessageResponse
import app.di.Result as Resource

/**
 * Applies a socket message event to the local cache. It holds repository.cacheMutex, so it never
 * interleaves with the other cache updates that take the same lock.
 */
class DeleteMessageCoroutine(
    private val repository: SocketRepositoryImpl,
    private val message: MessageResponse
) {
    suspend fun invoke() {
        repository.cacheMutex.withLock {
            repository.localDataSource.insertRecord(message)
            val itemResult = request { repository.localDataSource.getItem(message.chatUuid) }
            if(itemResult is Resource.Success) {
                val localChat = itemResult.data
                // Only an unread message lowers the chat's unreadCount, by exactly one. Nothing
                // happens if the chat is not cached or the lookup fails.
                if(localChat != null && !message.isRead) {
                    repository.localDataSource.updateItem(localChat.copy(unreadCount = localChat.unreadCount-1))
                }
            }
        }
    }
}
