/*
 * Describes one chat as a socket event: both participants' profiles, the latest message, an
 * optional session, the unread count, limits and per-user flags. Gson maps the JSON keys blocked,
 * hidden, userCleared and mute onto the is-prefixed properties, and dates stay as unparsed
 * strings.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName
import app.chat2.MessageResponse
import app.coupon.CouponResponse
import socket.SocketEvent

data class ChatResponse(
    val uuid: String,
    val conversation: ConversationStatus,
    val userProfile: OpponentProfileResponse,
    val expertProfile: OpponentProfileResponse,
    val message: MessageResponse?,
    val unreadCount: Int,
    val session: ChatSessionResponse?,
    val chatLimitType: String?,
    val lastActivityDate: String,
    val messageLengthLimit: Int,
    @SerializedName("blocked")
    val isBlocked: Boolean,
    @SerializedName("hidden")
    val isHidden: Boolean,
    @SerializedName("userCleared")
    val isUserCleared: Boolean,
    val userClearDate: String?,
    @SerializedName("mute")
    val isMute: Boolean
) : SocketEvent {
    // Declared outside the constructor, so it is not part of equals, hashCode or toString.
    var coupon: CouponResponse? = null
        /**
         * Only code inside this class can assign coupon; all other code can only read it.
         */
        private set
}
