package app.chat.model

import events.Event
import java.time.LocalDateTime

/**
 * Inbound limit event. limitDate is nullable, so a limit may arrive without a date.
 */
data class MessageLimit (
    val userUuid:String,
    val msgLimitCount:Int,
    val limitDate: LocalDateTime?
):Event
