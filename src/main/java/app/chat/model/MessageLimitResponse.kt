/*
 * A socket event reporting an author's remaining limit, with an optional date string.
 */
package app.chat.model

import socket.SocketEvent

data class MessageLimitResponse(
    var authorUuid : String,
    var remainLimit : Int,
    var limitDate:String?
):SocketEvent
