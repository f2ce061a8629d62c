package app.auth

/**
 * Login result with profile type, phone, token pair and user id; freshChatID may be null.
 */
data class AuthLoginResponse(
    val freshChatID: String?,
    val profileType: String,
    val registeredPhone: String,
    val token: TokenResponse,
    val userUuid: String,
)
