/*
 * A socket event carrying a user's message limit count and an optional limit time.
 */
package app.chat.model

import socket.SocketEvent as Event
import java.time.LocalDateTime

/**
 * limitDate is a LocalDateTime here, while MessageLimitResponse keeps it as a string.
 */
data class MessageLimit (
    val userUuid:String,
    val msgLimitCount:Int,
    val limitDate: LocalDateTime?
):Event
