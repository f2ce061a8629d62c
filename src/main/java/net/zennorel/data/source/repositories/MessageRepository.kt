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
    suspend fun fetchDetails(
        contentId: String,
        language: String
    ): Resource<Message2>

    /**
     * The category, tag and limit filters are nullable, so callers may leave any of them unset.
     */
    suspend fun searchContent(
        query: String,
        category: String?,
        tag: String?,
        limit: Int?
    ): Resource<List<Message2>>

    /**
     * Returns a stream rather than one result, so collectors may receive further lists for this
     * contentId.
     */
    fun observeContent(
        contentId: String
    ): Flow<List<Message2>>

    suspend fun fetchByCategory(
        category: String,
        parameters: MessageMeta
    ): Resource<Message2>

    suspend fun fetchByTag(
        tag: String,
        parameters: MessageMeta
    ): Resource<Message2>

    /**
     * Unlike the other members, this is neither suspending nor wrapped in Resource, so it builds
     * the outgoing message synchronously and has no failure result.
     */
    fun createRequest(
        fileUUID: String,
        block: ReplyBase?,
        language: String
    ): OutgoingTextMessage

    suspend fun importContent(
        data: Uri,
        category: ReplyBase?,
        visibility: String
    ): Resource<OutgoingMessage>

    suspend fun deleteContent(
        contentId: String,
        reason: String
    ): Resource<Unit>

}
