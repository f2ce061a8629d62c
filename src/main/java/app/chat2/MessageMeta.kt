/*
 * Carries one chat message's metadata and can be sent as a socket event. Extra read-only
 * properties expose some fields under second names, and a shorter constructor fills the remaining
 * fields with defaults.
 */
package app.chat2

import socket.SocketEvent as Event
import java.time.LocalDateTime

data class MessageMeta(
    val uuid: String?,
    val creationDate: LocalDateTime,
    val authorUuid: String?,
    val data: String?,
    val type: MessageType,
    val delivered: Boolean,
    val read: Boolean,
    val answered: Boolean,
    val chatUuid: String,
    val mid: String?,
    val dataInfo: DataInfo?,
    val action: Action?,
    val repliedMessage: ReplyBase?,
    val status: AuthorType,
    val authorName:String?,
    val avatarUrl:String?
    ) : Event {
    /**
     * Each alias below only reads its field again, so it always agrees with that field and keeps
     * no state of its own.
     */
    val createdAt: LocalDateTime get() = creationDate
    val file: DataInfo? get() = dataInfo
    /**
     * Returns the same value as file, since both read dataInfo whatever the message type is.
     */
    val audio: DataInfo? get() = dataInfo
    val reply: ReplyBase? get() = repliedMessage
    val localId: String? get() = mid
    val isRead: Boolean get() = read

    /**
     * Builds a message with no uuid, action, author name or avatar, and with delivered, read and
     * answered all set to false.
     */
    constructor(
        creationDate: LocalDateTime,
        authorUuid: String?,
        data: String?,
        type: MessageType,
        chatUuid: String,
        mid: String?,
        dataInfo: DataInfo?,
        repliedMessage: ReplyBase?,
        status: AuthorType
    ):this(
        null,
        creationDate,
        authorUuid,
        data,
        type,
        false,
        false,
        false,
        chatUuid,
        mid,
        dataInfo,
        null,
        repliedMessage,
        status,
        null,
        null
    )

    /**
     * The web address a link message carries: its text, when that is one.
     */
    val link: String? get() = data?.takeIf { android.util.Patterns.WEB_URL.matcher(it).matches() }
}
