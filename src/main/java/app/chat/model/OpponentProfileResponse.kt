/*
 * Gson fills this from the server's JSON, and the annotations take the keys online, inSession and
 * spammer for the Boolean fields. copyWithInSession returns a new copy that differs only in
 * isInSession, leaving the passed profile unchanged.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

/**
 * One side of a chat as the server sends it.
 */
data class OpponentProfileResponse(
    val profileUuid: String,
    val imageProfileUrl: String?,
    val firstName: String?,
    val lastName: String?,
    val nickname: String?,
    @SerializedName("online")
    val isOnline: Boolean,
    @SerializedName("inSession")
    val isInSession: Boolean,
    val limitType: String?,
    val remainLimit: Int?,
    val limitBlock: String?,
    @SerializedName("spammer")
    val isSpammer: Boolean
) {
    companion object {
        fun copyWithInSession(profile: OpponentProfileResponse, isInSession: Boolean) =
            profile.copy(isInSession = isInSession)
    }
}
