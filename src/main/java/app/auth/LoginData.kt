/*
 * Login outcome with a nullable phone, a new-user flag and a user id.
 */
package app.auth

data class LoginData(
    val registeredPhone: String?,
    val isNewUser: Boolean,
    val userUuid: String,
)
