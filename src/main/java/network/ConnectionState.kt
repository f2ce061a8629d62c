/*
 * A connection is either disconnected, or connected with an internet flag.
 */
package network

sealed class ConnectionState {
    object Disconnected : ConnectionState()
    data class Connected(val hasInternet: Boolean) : ConnectionState()
}
