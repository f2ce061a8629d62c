/*
 * Holds one chat message received as a socket event; the @SerializedName fields map JSON keys
 * delivered, read and answered onto the is-prefixed properties, and nullable fields may be absent.
 */
package app.chat2

import com.google.gson.annotations.SerializedName
import socket.SocketEvent

data class MessageResponse(
    val uuid: String,
    val creationDate: String,
    val authorUuid: String?,
    val data: String?,
    val type: String,
    @SerializedName("delivered")
    val isDelivered: Boolean,
    @SerializedName("read")
    val isRead: Boolean,
    @SerializedName("answered")
    val isAnswered: Boolean,
    val chatUuid: String,
    val mid: String?,
    val dataInfo: DataInfoResponse?,
    val action: ActionResponse?,
    val repliedMessage: ReplyMessageResponse?,

    val status: String,
    val authorName: String?,
    val avatarUrl: String?,
) : SocketEvent
