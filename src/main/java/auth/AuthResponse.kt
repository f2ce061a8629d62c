package auth

import com.google.gson.annotations.SerializedName

/**
 * Field names map to the JSON keys "access_token" and "refresh_token" through SerializedName.
 */
data class AuthResponse(
    @field:SerializedName("access_token")
    private val accessToken: String,
    @field:SerializedName("refresh_token")
    private val refreshToken:String
) {
    fun getAccessToken(): String {
        return accessToken
    }

    fun getRefreshToken(): String {
        return refreshToken
    }
}
