package net.zennorel.data.source.repositories

import app.chat.model.MessageLimitTypeResponse
import kotlinx.coroutines.sync.withLock
import app.di.Result as Resource

class UpdateLimitTypeCoroutine(
    private val repository: SocketRepositoryImpl,
    private val limitTypeResponse: MessageLimitTypeResponse
) {
    suspend fun invoke() {
        repository.cacheMutex.withLock {
            val chatResult = request { repository.localDataSource.getItem(limitTypeResponse.chatUuid) }
            if(chatResult is Resource.Success) {
                // A missing chat or a failed lookup does nothing. The chat and user limit types
                // are applied to the chat's stored uuid.
                chatResult.data?.let { chat ->
                    repository.localDataSource.updateProfile(
                        chat.uuid, limitTypeResponse.chatLimitType, limitTypeResponse.userLimitType
                    )
                }
            }
        }
    }
}
