/*
 * Raw occupied-slot data sent as a SocketEvent; TimeSlotCalculator parses its strings into
 * OccupiedSlot values.
 */
package app.timeslot

import socket.SocketEvent

data class OccupiedSlotResponse(
    val uuid: String?,
    val startDateTime: String,
    val endDateTime: String,
    val status: String,
    val ownerUuid: String?,
    val ownerImageUrl: String?,
    val ownerFirstname: String?
) : SocketEvent
