/*
 * Holds one chat as built from a server response: both profiles, the last message, unread count,
 * session, limit fields, flags and an optional coupon, and it can be passed on as a socket event.
 * Most extra getters are aliases over the same stored fields.
 */
package app.chat.model

import app.chat2.Message2
import app.coupon.Coupon
import socket.SocketEvent as Event
import java.time.LocalDateTime

data class Chat(
    val uuid: String,
    val conversationStatus: ConversationStatus,
    val userProfile: OpponentProfile,
    val opponentProfile: OpponentProfile,
    val message: Message2?,
    val unreadCount: Int,
    val session: Session?,
    val chatLimitType: ChatLimitStatus,
    val msgLimit: Int?,
    val limitDate: LocalDateTime?,
    val lastActivityDate: LocalDateTime,
    val messageLengthLimit: Int,
    val blocked: Boolean,
    val hidden: Boolean,
    val userCleared: Boolean,
    val userClearDate: LocalDateTime?,
    val muted: Boolean,
    val coupon: Coupon?,
    val isHighlighted: Boolean = false
) : Event {
    /**
     * info, therapist and opponent all return opponentProfile, so they always name the same
     * profile.
     */
    val info: OpponentProfile get() = opponentProfile
    val therapist: OpponentProfile get() = opponentProfile
    val lastMessage: Message2? get() = message
    val isMuted: Boolean get() = muted
    /**
     * isImageBlocked and isBlocked both read blocked and cannot disagree.
     */
    val isImageBlocked: Boolean get() = blocked
    val therapistUuid: String get() = opponentProfile.uuid
    val therapistName: String get() = opponentProfile.name
    val therapistAvatarUrl: String? get() = opponentProfile.image
    val opponent: OpponentProfile get() = opponentProfile
    val isBlocked: Boolean get() = blocked

    // What the chat screen hands the therapist profile: the opponent's title; the chat carries no
    // rating
    val therapistTitle: String? get() = opponentProfile.title
    val therapistRating: Float? get() = null
}
