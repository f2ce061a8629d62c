package socket

/**
 * Marker of the typed events parsed from socket messages.
 */
interface SocketEvent
