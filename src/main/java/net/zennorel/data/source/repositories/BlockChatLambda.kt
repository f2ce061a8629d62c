/*
 * Sends a block or unblock request for one chat, authenticated with the stored token, and returns
 * the raw response body.
 */
package net.zennorel.data.source.repositories

import java.util.UUID
import okhttp3.ResponseBody

class BlockChatLambda(
    private val repository: ChatRepositoryImpl,
    private val chatUUID: String,
    private val isBlocked: Boolean
) {
    suspend operator fun invoke(): ResponseBody {
        val remote = repository.remoteDataSource
        val token = repository.localDataSource.getToken()!!
        // Every invocation generates a fresh random UUID for the request.
        return remote.blockChat(token, chatUUID, UUID.randomUUID().toString(), isBlocked)
    }
}
