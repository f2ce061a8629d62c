package net.zennorel.data.source.repositories

import app.chat.model.ChatResponse
import kotlinx.coroutines.sync.withLock

class UpdateChatCoroutine(
    private val repository: SocketRepositoryImpl,
    private val chat: ChatResponse
) {
    suspend fun invoke() {
        // Takes the shared cache lock so this write cannot land between another update's read and
        // write of the same chat.
        repository.cacheMutex.withLock {
            repository.localDataSource.updateItem(chat)
        }
    }
}
