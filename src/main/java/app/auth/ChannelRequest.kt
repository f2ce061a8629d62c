package app.auth

/**
 * Body of auth/channel: the registered user's uuid.
 */
data class ChannelRequest(
    val uuid: String,
)
