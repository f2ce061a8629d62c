package app.auth

/**
 * newUser is left out by the server for an account that already existed.
 */
data class UserRegistrationResponse(
    val userUuid: String,
    val registeredPhone: String?,
    val newUser: Boolean?,
)
