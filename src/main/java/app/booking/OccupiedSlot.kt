/*
 * Describes a booked date-time span with its status and optional owner details, delivered as a
 * socket event.
 */
package app.booking

import socket.SocketEvent as Event
import java.time.LocalDateTime

data class OccupiedSlot(
    val uuid: String,
    val startDateTime: LocalDateTime,
    val endDateTime: LocalDateTime,
    val status: SlotStatus,
    val ownerUuid: String?,
    val ownerImageUrl: String?,
    val ownerFirstname: String?
) : Event
