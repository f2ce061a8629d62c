/*
 * The connection states of the socket: disconnected, connecting or connected.
 */
package socket

enum class SocketState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
