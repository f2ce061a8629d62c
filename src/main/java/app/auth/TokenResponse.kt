/*
 * Holds an access token and a refresh token as plain strings.
 */
package app.auth

data class TokenResponse(
    val accessToken: String,
    val refreshToken: String,
)
