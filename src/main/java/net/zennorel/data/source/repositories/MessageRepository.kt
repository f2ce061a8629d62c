/*
 * Declares the chat message operations a data layer offers: loading and observing a chat's
 * messages, building text and file messages, sending them, buying a service and marking a message
 * read. All members except observeMessages and createRequest suspend and report their outcome as a
 * Resource.
 */
package net.zennorel.data.source.repositories

import android.net.Uri
import app.chat2.Message2
import app.chat2.MessageMeta
import app.chat2.OutgoingMessage
import app.chat2.OutgoingTextMessage
import app.chat2.ReplyBase
import app.di.Result as Resource
import kotlinx.coroutines.flow.Flow

interface MessageRepository {
    /**
     * Success carries the resulting Message2.
     */
    suspend fun buyService(
        chatUuid: String,
        messageUuid: String
    ): Resource<Message2>

    /**
     * The message id, direction and size are nullable, so callers may leave any of them unset.
     */
    suspend fun getMessages(
        chatUuid: String,
        messageId: String?,
        direction: String?,
        size: Int?
    ): Resource<List<Message2>>

    /**
     * Returns a stream rather than one result, so collectors may receive further lists for this
     * chatUuid.
     */
    fun observeMessages(
        chatUuid: String
    ): Flow<List<Message2>>

    suspend fun sendMessage(
        chatUuid: String,
        message: MessageMeta
    ): Resource<Message2>

    suspend fun sendFileMessage(
        chatUuid: String,
        message: MessageMeta
    ): Resource<Message2>

    /**
     * Unlike the other members, this is neither suspending nor wrapped in Resource, so it builds
     * the outgoing message synchronously and has no failure result.
     */
    fun createRequest(
        text: String,
        reply: ReplyBase?,
        chatUuid: String
    ): OutgoingTextMessage

    /**
     * Builds the outgoing message from a content Uri. It suspends and returns a Resource, so
     * reading the file can fail where createRequest cannot.
     */
    suspend fun createFileMessage(
        uri: Uri,
        reply: ReplyBase?,
        chatUuid: String
    ): Resource<OutgoingMessage>

    suspend fun readMessage(
        chatUuid: String,
        messageUuid: String
    ): Resource<Unit>

}
