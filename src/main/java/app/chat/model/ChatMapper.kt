package app.chat.model

import app.chat2.MessageMapper
import app.coupon.Coupon
import app.response.ServerDateUtils

class ChatMapper {

    private val messagesMapper = MessageMapper()

    fun mapChats(
        myUuid: String,
        response: List<ChatResponse>
    ): ArrayList<Chat> {
        // Chats mapped from a list never carry a coupon.
        return ArrayList(response.map { toChat(it, myUuid, null) })
    }

    fun toChat(chatResponse: ChatResponse, myUuid: String, coupon: Coupon?): Chat {
        val conversationUuid = chatResponse.q()
        // valueOf throws IllegalArgumentException when the server sends a name that is not a
        // ConversationStatus constant.
        val convStatus = ConversationStatus.valueOf(chatResponse.d().a())
        // The user's name is taken as sent, and !! throws if h() is null.
        val userProfile = chatResponse.p().let {
            OpponentProfile(
                uuid = it.j(),
                image = it.c(),
                name = it.h()!!,
                online = it.i(),
                inSession = it.d(),
                spammer = it.l()
            )
        }
        val opponentProfile = chatResponse.f().let {
            // Joins b() and e() with a space. A null part is written as the text "null".
            OpponentProfile(
                uuid = it.j(),
                image = it.c(),
                name = String.format("%s %s", it.b(), it.e()),
                online = it.i(),
                inSession = it.d(),
                spammer = it.l()
            )
        }
        val message = chatResponse.i()?.let {
            messagesMapper.toMessage(it, myUuid)
        }
        val unread = chatResponse.m()
        val session = mapSession(chatResponse.l())

        val chatLimitStatusResp = chatResponse.c()
        // Read from p(), the same source as userProfile, as are msgLimit and limitDate below.
        val limitStatusResp = chatResponse.p().g()

        var chatLimitType: ChatLimitStatus
        var limitType: ChatLimitStatus
        // If either status is missing, the chat is UNLIMITED. Otherwise the chat's own status wins
        // unless it is GLOBAL, where the p() status applies. For example, chat GLOBAL with p() X
        // gives X, and a non-GLOBAL chat Y gives Y.
        if (chatLimitStatusResp != null && limitStatusResp != null) {
            chatLimitType = ChatLimitStatus.valueOf(chatLimitStatusResp)
            limitType = ChatLimitStatus.valueOf(limitStatusResp)
            if (chatLimitType != ChatLimitStatus.GLOBAL) {
                limitType = chatLimitType
            }
        } else {
            chatLimitType = ChatLimitStatus.UNLIMITED
            limitType = chatLimitType
        }

        val msgLimit = chatResponse.p().k()
        val limitDate = chatResponse.p().f()?.let {
            ServerDateUtils.parseDateTime(it, ServerDateUtils.getServerDateFormatter())
        }
        // Parsed with no null check, because lastActivityDate is required on Chat.
        val lastActivityDate = chatResponse.h().let {
            ServerDateUtils.parseDateTime(it, ServerDateUtils.getServerDateFormatter())
        }

        val messageLengthLimit = chatResponse.j()

        val isBlocked = chatResponse.b()
        val isHidden = chatResponse.g()

        val isUserCleared = chatResponse.o()
        val userClearDate = chatResponse.n()?.let {
            ServerDateUtils.parseDateTime(it, ServerDateUtils.getServerDateFormatter())
        }

        val isMuted = chatResponse.k()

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
         * A missing session response maps to null. Unknown status or chatType names make valueOf
         * throw, and a missing discount becomes 0.
         */
        fun mapSession(chatSession: ChatSessionResponse?): Session? {
            return chatSession?.let {
                Session(
                    uuid = it.a(),
                    userUuid = it.b(),
                    opponentUuid = it.c(),
                    createdAt = ServerDateUtils.parseDateTime(
                        it.e(),
                        ServerDateUtils.getServerDateFormatter()
                    ),
                    status = ChatStatus.valueOf(it.f()),
                    expirationDate = ServerDateUtils.parseDateTime(
                        it.g(),
                        ServerDateUtils.getServerDateFormatter()
                    ),
                    chatLimitTime = it.i(),
                    newChatDiscount = it.d() ?: 0.toFloat(),
                    chatType = SessionType.valueOf(it.h())
                )
            }
        }
    }
}
