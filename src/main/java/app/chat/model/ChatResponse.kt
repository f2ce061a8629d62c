package app.chat.model

import app.chat2.MessageResponse
import app.coupon.CouponResponse
import events.SocketEvent

/**
 * Chat state pushed over the socket. Every constructor property goes into equals and hashCode, so
 * two snapshots that differ only in unreadCount or mute are unequal.
 */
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
    val blocked: Boolean,
    val hidden: Boolean,
    val userCleared: Boolean,
    val userClearDate: String?,
    val mute: Boolean
) : SocketEvent {
    // Declared outside the constructor, so it is not part of equals, hashCode or toString.
    var coupon: CouponResponse? = null
        /**
         * With a private setter, only code inside ChatResponse can assign coupon; other code can
         * only read it.
         */
        private set
}
