/*
 * Holds a single ChannelResponse and has no logic of its own.
 */
package app.auth

data class AuthChannelResponse(
    val channel: ChannelResponse,
)
