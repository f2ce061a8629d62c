package net.zennorel.data.source.repositories

import app.chat.model.MessageLimitResponse
import kotlinx.coroutines.sync.withLock
import app.di.Result as Resource

class UpdateLimitCoroutine(
    private val repository: SocketRepositoryImpl,
    private val messageLimit: MessageLimitResponse,
) {
    suspend fun invoke() {
        repository.cacheMutex.withLock {
            // The read and every write run under one lock, so no other cache update can change the
            // chats in between. A failed lookup skips the update.
            val chatsResult = request { repository.localDataSource.getAllStoredItems() }
            if (chatsResult is Resource.Success) {
                chatsResult.data.forEach { chat ->
                    if (chat.userProfile.profileUuid == messageLimit.authorUuid) {
                        repository.localDataSource.updateSession(
                            chat.uuid, messageLimit.limitDate, messageLimit.remainLimit
                        )
                    }
                }
            }
        }
    }
}
