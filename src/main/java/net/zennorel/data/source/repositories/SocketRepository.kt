package net.zennorel.data.source.repositories

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import socket.SocketEvent
import socket.SocketState

/**
 * observeConnectionState holds the latest connection state; observeEvents is a shared stream with no guaranteed
 * replay.
 */
interface SocketRepository {

    fun connect()

    fun observeEvents(): SharedFlow<SocketEvent>

    fun disconnect()

    fun sendMessage(message: String)

    fun observeConnectionState(): StateFlow<SocketState>
}
