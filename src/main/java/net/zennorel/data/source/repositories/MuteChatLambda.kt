/*
 * Sends a mute or unmute request for one chat using the stored token and a new random request
 * UUID, returning the ChatResponse.
 */
package net.zennorel.data.source.repositories

import java.util.UUID
import app.chat.model.ChatResponse

class MuteChatLambda(
    private val repository: ChatRepositoryImpl,
    private val chatUUID: String,
    private val isMuted: Boolean
) {
    suspend operator fun invoke(): ChatResponse {
        val remote = repository.remoteDataSource
        val token = repository.localDataSource.getToken()!!
        return remote.muteChat(token, chatUUID, UUID.randomUUID().toString(), isMuted)
    }
}
