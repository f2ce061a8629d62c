package net.zennorel.data.source.repositories

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import socket.SocketEvent
import socket.SocketState

/**
 * getStatus holds the latest connection state; getEvents is a shared stream with no guaranteed
 * replay.
 */
interface SocketRepository {

    fun connect()

    fun getEvents(): SharedFlow<SocketEvent?>

    fun disconnect()

    fun sendMessage(message: String)

    fun getStatus(): StateFlow<SocketState>
}
