package auth

import W5.b_2

/**
 * Field names map to the JSON keys "access_token" and "refresh_token" through the b_2 annotation.
 */
data class AuthResponse(
    @field:b_2("access_token")
    private val accessToken: String,
    @field:b_2("refresh_token")
    private val refreshToken:String
) {
    fun getAccessToken(): String {
        return accessToken
    }

    fun getRefreshToken(): String {
        return refreshToken
    }
}
