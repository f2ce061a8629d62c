/*
 * Runs one reconnection step on the socket manager's handler and reschedules itself, so a chain of
 * attempts continues until the socket is open or five minutes have passed. Each step posts the
 * next step before swapping in a recreated socket, so an IOException from recreating does not end
 * the chain.
 */
package net.zennorel.data.source.remote

import socket.SocketState
import java.io.IOException

class ReconnectRunnable(
    private val socketManager: SocketManager
): Runnable {
    override fun run() {
        // elapsed milliseconds since the reconnection attempts started
        val e = System.currentTimeMillis() - socketManager.totalWaitTime
        try {
            // Once RECONNECT_TIMEOUT has passed, no further step is posted. The state becomes
            // DISCONNECTED only if the socket is still not open.
            if (e < SocketManager.RECONNECT_TIMEOUT) {
                if (socketManager.webSocket?.isOpen!!) {
                    socketManager.resetReconnection()
                    return
                }

                // The six listed delays are used in turn, after which steps repeat with the delays
                // chosen below.
                if (socketManager.reconnectionIndex < SocketManager.RECONNECTION_INTERVALS.size) {
                    socketManager.handlerReconnectUser.postDelayed(this, SocketManager.RECONNECTION_INTERVALS[socketManager.reconnectionIndex])
                    socketManager.reconnectionIndex += 1
                } else {
                    // The next step is posted after 1 s only when the elapsed whole seconds equal
                    // 299; for example, e = 299400 gives 299 + 1 = 300. Otherwise the delay is 60
                    // s.
                    if (e / 1000 + 1 != 300L) {
                        socketManager.handlerReconnectUser.postDelayed(this, 60000)
                    } else {
                        socketManager.handlerReconnectUser.postDelayed(this, 1000)
                    }
                }

                try {
                    socketManager.setSocketState(SocketState.CONNECTING)
                    // recreate() builds a fresh socket from the old one; a WebSocket instance cannot
                    // be reconnected.
                    val recreated = socketManager.webSocket?.recreate()
                    // Connect on a separate thread
                    recreated?.connectAsynchronously()
                    socketManager.webSocket = recreated
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
            } else if (!socketManager.webSocket?.isOpen!!) {
                socketManager.setSocketState(SocketState.DISCONNECTED)
                throw InterruptedException("Websocket: Attempt to connect to the server during 5 min without success")
            }
        } catch (ie: InterruptedException) {
            socketManager.setSocketState(SocketState.DISCONNECTED)
        }
    }
}
