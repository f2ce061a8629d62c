/*
 * Declares chat operations in two styles. Flow streams emit the chat list or a single chat over
 * time. Suspending calls return one Resource each, for fetching, deleting, typing, unread counts,
 * extending sessions, muting and blocking.
 */
package net.zennorel.data.source.repositories

import app.chat.model.Chat
import app.chat.model.Session
import app.response.BaseListInfo
import kotlinx.coroutines.flow.Flow
import app.di.Result as Resource

interface ChatRepository {

    fun observeChats(): Flow<List<Chat>>

    /**
     * The emitted chat is nullable, so observers must handle its absence.
     */
    fun observeChat(uuid: String): Flow<Chat?>

    suspend fun getCachedChats(): Resource<List<Chat>>

    suspend fun getChats(chatUUID: Int): Resource<BaseListInfo<Chat>>

    suspend fun getChat(chatUUID: String): Resource<Chat>

    suspend fun deleteChat(uuid: String): Resource<Unit>

    suspend fun sendTyping(uuid: String): Resource<Unit>

    suspend fun getUnreadCount(): Resource<Int?>

    suspend fun extendSession(
        chatUUID: String,
        sessionUUID: String,
        duration: Int
    ): Resource<Session>

    suspend fun muteChat(uuid: String, isMuted: Boolean): Resource<Unit>

    suspend fun blockChat(uuid: String, isBlocked: Boolean): Resource<Unit>

}
