/*
 * Reads and writes ChatResponse rows: single or batch inserts, one-shot reads, and Flow observers
 * that Room re-runs whenever the table changes. Each update method picks one chat by chatUuid and
 * rewrites a group of its columns in place. A caller can therefore refresh limits, the last
 * message or the session state without loading and re-inserting the whole ChatResponse.
 */
package net.zennorel.data.source.local.database

import androidx.room.Dao
import app.chat.model.ChatResponse
import kotlinx.coroutines.flow.Flow

/**
 * Implemented by the generated ChatResponseDaoImpl, which holds the SQL for the ChatResponse
 * table; the update methods write the flattened columns of a chat's last message or session.
 */
@Dao
interface DreamDao {
    /**
     * Stores every chat of the list in one call; an empty list writes nothing.
     */
    suspend fun insertDreams(chats: List<ChatResponse>)

    suspend fun insertDream(chat: ChatResponse)

    /**
     * The element type is nullable, so collectors get null while no chat has this uuid, and get
     * the row once it is written.
     */
    fun observeDream(uuid: String): Flow<ChatResponse?>

    /**
     * Emits the whole list again after each change to the table, so collectors can receive
     * repeated, mostly unchanged lists.
     */
    fun observeDreams(): Flow<List<ChatResponse>>

    /**
     * One-shot read; null means no chat with this uuid is stored.
     */
    suspend fun getDream(uuid: String): ChatResponse?

    suspend fun getAllDreams(): List<ChatResponse>

    /**
     * Sets the pair of limit types of chat chatUuid; either one may be null.
     */
    suspend fun updateDreamInfo(chatUuid: String, chatLimitType: String?, userLimitType: String?)

    /**
     * Sets the limit date and the remaining limit of chat chatUuid; both accept null.
     */
    suspend fun updateDreamField(chatUuid: String, limitDate: String?, remainLimit: Int?)

    /**
     * Takes the last message already flattened: the plain fields, then the di_ group for its data
     * info, then the action_ group for its action, then the rm_ group, which receives its own data
     * info and action as single strings. Unlike upsertDream, it also sets unreadCount.
     */
    @Suppress("LongParameterList")
    suspend fun updateDreamDetails(
        chatUuid: String,
        unreadCount: Int,
        messageUuid: String,
        creationDate: String,
        authorUuid: String?,
        data: String?,
        type: String,
        delivered: Boolean,
        read: Boolean,
        answered: Boolean,
        messageChatUuid: String,
        mid: String?,
        authorName: String?,
        avatarUrl: String?,
        status: String,
        di_dataUrl: String?,
        di_customName: String?,
        di_duration: Int?,
        di_extension: String?,
        di_size: Long?,
        di_previewUrl: String?,
        di_mimeType: String?,
        action_title: String?,
        action_type: String?,
        action_serviceId: Int?,
        action_category: String?,
        action_description: String?,
        action_image: String?,
        action_expertFirstName: String?,
        action_expertLastName: String?,
        action_price: Float?,
        action_paid: Boolean?,
        rm_uuid: String?,
        rm_creationDate: String?,
        rm_authorUuid: String?,
        rm_data: String?,
        rm_type: String?,
        rm_delivered: Boolean?,
        rm_read: Boolean?,
        rm_answered: Boolean?,
        rm_chatUuid: String?,
        rm_mid: String?,
        rm_dataInfo: String?,
        rm_action: String?,
        rm_status: String?,
    )

    /**
     * Writes the session state of chat chatUuid; inSession is always given, while the session
     * fields that follow all accept null.
     */
    @Suppress("LongParameterList")
    suspend fun updateDreamStatus(
        chatUuid: String,
        inSession: Boolean,
        sessionChatUuid: String?,
        conversationUuid: String?,
        duration: Int?,
        startDate: String?,
        status: String?,
        stopDate: String?,
        uuid: String?,
        pricePerMin: Float?,
        type: String?,
    )

    /**
     * An UPDATE of the chat's last message; it inserts no row.
     */
    @Suppress("LongParameterList")
    suspend fun upsertDream(
        chatUuid: String,
        messageUuid: String,
        creationDate: String,
        authorUuid: String?,
        data: String?,
        type: String,
        delivered: Boolean,
        read: Boolean,
        answered: Boolean,
        messageChatUuid: String,
        mid: String?,
        authorName: String?,
        avatarUrl: String?,
        status: String,
        di_dataUrl: String?,
        di_customName: String?,
        di_duration: Int?,
        di_extension: String?,
        di_size: Long?,
        di_previewUrl: String?,
        di_mimeType: String?,
        action_title: String?,
        action_type: String?,
        action_serviceId: Int?,
        action_category: String?,
        action_description: String?,
        action_image: String?,
        action_expertFirstName: String?,
        action_expertLastName: String?,
        action_price: Float?,
        action_paid: Boolean?,
        rm_uuid: String?,
        rm_creationDate: String?,
        rm_authorUuid: String?,
        rm_data: String?,
        rm_type: String?,
        rm_delivered: Boolean?,
        rm_read: Boolean?,
        rm_answered: Boolean?,
        rm_chatUuid: String?,
        rm_mid: String?,
        rm_dataInfo: String?,
        rm_action: String?,
        rm_status: String?,
    )
}
