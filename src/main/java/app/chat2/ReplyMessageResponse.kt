package app.chat2

/**
 * Reply payload as sent by the server; status must match an AuthorType name.
 */
data class ReplyMessageResponse(
    val uuid: String,
    val creationDate: String,
    val authorUuid: String?,
    val data: String?,
    val type: String,
    val delivered: Boolean,
    val read: Boolean,
    val answered: Boolean,
    val chatUuid: String,
    val mid: String?,
    val dataInfo: DataInfoResponse?,
    val action: ActionResponse?,
    val status: String
) : SocketEvent
