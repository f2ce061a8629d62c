/*
 * Gson shape of a replied-to message that also travels as a SocketEvent. The JSON keys delivered,
 * read and answered fill the is-prefixed flags.
 */
package app.chat2

import com.google.gson.annotations.SerializedName
import socket.SocketEvent

data class ReplyMessageResponse(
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
    val status: String
) : SocketEvent
