/*
 * Turns server chat responses into Chat values. toChat builds the user and expert profiles, maps
 * the last message through MessageMapper with the caller's uuid, converts the session through
 * mapSession, resolves one limit status from the chat and user statuses, and parses the date
 * strings with the server formatter. toChats applies toChat to a whole list without a coupon. Enum
 * names are read with valueOf, which throws IllegalArgumentException on an unknown name.
 */
package app.chat.model

import app.chat2.MessageMapper
import app.coupon.Coupon
import app.response.ServerDateUtils

class ChatMapper {

    /**
     * One MessageMapper is created per ChatMapper and reused for every chat it maps.
     */
    private val messagesMapper = MessageMapper()

    fun toChats(
        myUuid: String,
        response: List<ChatResponse>
    ): ArrayList<Chat> {
        // Keeps the response order and gives each chat a null coupon.
        return ArrayList(response.map { toChat(it, myUuid, null) })
    }

    fun toChat(chatResponse: ChatResponse, myUuid: String, coupon: Coupon?): Chat {
        val conversationUuid = chatResponse.uuid
        val convStatus = chatResponse.conversation
        // The user's name is taken as sent, and !! throws if the nickname is null.
        val userProfile = chatResponse.userProfile.let {
            OpponentProfile(
                uuid = it.profileUuid,
                image = it.imageProfileUrl,
                name = it.nickname!!,
                online = it.isOnline,
                inSession = it.isInSession,
                spammer = it.isSpammer
            )
        }
        val opponentProfile = chatResponse.expertProfile.let {
            // Joins first and last name with a space. A null part is written as the text "null".
            OpponentProfile(
                uuid = it.profileUuid,
                image = it.imageProfileUrl,
                name = String.format("%s %s", it.firstName, it.lastName),
                online = it.isOnline,
                inSession = it.isInSession,
                spammer = it.isSpammer
            )
        }
        // A chat without a message keeps a null lastMessage.
        val message = chatResponse.message?.let {
            messagesMapper.toMessage(it, myUuid)
        }
        val unread = chatResponse.unreadCount
        val session = mapSession(chatResponse.session)

        val chatLimitStatusResp = chatResponse.chatLimitType
        // Read from userProfile, as are msgLimit and limitDate below.
        val limitStatusResp = chatResponse.userProfile.limitType

        var chatLimitType: ChatLimitStatus
        var limitType: ChatLimitStatus
        // If either status is missing, the chat is UNLIMITED. Otherwise the chat's own status wins
        // unless it is GLOBAL, where the user's status applies. For example, chat GLOBAL with user X
        // gives X, and a non-GLOBAL chat Y gives Y.
        if (chatLimitStatusResp != null && limitStatusResp != null) {
            // Both strings must be exact ChatLimitStatus names, or valueOf throws; they are only
            // read when both are present.
            chatLimitType = ChatLimitStatus.valueOf(chatLimitStatusResp)
            limitType = ChatLimitStatus.valueOf(limitStatusResp)
            if (chatLimitType != ChatLimitStatus.GLOBAL) {
                limitType = chatLimitType
            }
        } else {
            chatLimitType = ChatLimitStatus.UNLIMITED
            limitType = chatLimitType
        }

        // msgLimit stays null when the server sends none; limitDate is only parsed when present.
        val msgLimit = chatResponse.userProfile.remainLimit
        val limitDate = chatResponse.userProfile.limitBlock?.let {
            ServerDateUtils.parseDateTime(it, ServerDateUtils.getServerDateFormatter())
        }
        // Unlike limitDate and userClearDate, this date is parsed with no null check.
        val lastActivityDate = chatResponse.lastActivityDate.let {
            ServerDateUtils.parseDateTime(it, ServerDateUtils.getServerDateFormatter())
        }

        val messageLengthLimit = chatResponse.messageLengthLimit

        val isBlocked = chatResponse.isBlocked
        val isHidden = chatResponse.isHidden

        val isUserCleared = chatResponse.isUserCleared
        val userClearDate = chatResponse.userClearDate?.let {
            ServerDateUtils.parseDateTime(it, ServerDateUtils.getServerDateFormatter())
        }

        val isMuted = chatResponse.isMute

        // Arguments are positional and must follow Chat's constructor order; the resolved
        // limitType fills chatLimitType, and isHighlighted keeps its default false.
        return Chat(
            conversationUuid,
            convStatus,
            userProfile,
            opponentProfile,
            message,
            unread,
            session,
            limitType,
            msgLimit,
            limitDate,
            lastActivityDate,
            messageLengthLimit,
            isBlocked,
            isHidden,
            isUserCleared,
            userClearDate,
            isMuted,
            coupon
        )
    }

    companion object {
        /**
         * Returns null for a null session. status and type go through valueOf, a null pricePerMin
         * becomes 0, and startDate and stopDate are parsed into createdAt and expirationDate.
         */
        fun mapSession(chatSession: ChatSessionResponse?): Session? {
            return chatSession?.let {
                Session(
                    uuid = it.uuid,
                    userUuid = it.chatUuid,
                    opponentUuid = it.conversationUuid,
                    createdAt = ServerDateUtils.parseDateTime(
                        it.startDate,
                        ServerDateUtils.getServerDateFormatter()
                    ),
                    status = ChatStatus.valueOf(it.status),
                    expirationDate = ServerDateUtils.parseDateTime(
                        it.stopDate,
                        ServerDateUtils.getServerDateFormatter()
                    ),
                    chatLimitTime = it.duration,
                    newChatDiscount = it.pricePerMin ?: 0.toFloat(),
                    chatType = SessionType.valueOf(it.type)
                )
            }
        }
    }
}
