/*
 * Turns server message responses into typed chat items. Each response is first copied into a
 * MessageMeta: the type string is matched to MessageType, and the nested data info, action and
 * reply are rebuilt as model objects. The meta's type, and whether the author is the current user,
 * then choose the Message2 subclass, which receives the meta. A replied-to message is mapped by
 * calling toMessage on it again, one level deep, to choose its preview kind.
 */
package app.chat2

import app.coupon.CouponMapper
import app.coupon.CouponResponse
import app.response.ServerDateUtils
import com.google.gson.Gson

class MessageMapper {

    /**
     * Reused for every coupon conversion rather than built per message.
     */
    private val couponMapper = CouponMapper()
    private val gson = Gson()

    fun toMessage(message: MessageResponse, myUuid: String): Message2 {
        // The type string must match a MessageType name exactly, or it becomes UNKNOWN. For
        // example, "MSG_AUDIO" maps, while "msg_audio" becomes UNKNOWN and yields a
        // PlaceholderMessage. Status has no such fallback, so AuthorType.valueOf throws
        // IllegalArgumentException on an unmatched name.
        val meta = MessageMeta(
            message.uuid,
            ServerDateUtils.parseDateTime(
                message.creationDate,
                ServerDateUtils.getServerDateFormatter()
            ),
            message.authorUuid,
            message.data,
            enumValues<MessageType>().map { it.name }.find { it == message.type }?.let { MessageType.valueOf(it) } ?: MessageType.UNKNOWN,
            message.isDelivered,
            message.isRead,
            message.isAnswered,
            message.chatUuid,
            message.mid,
            message.dataInfo?.let {
                DataInfo(it.dataUrl, it.customName, it.duration, it.extension,
                    it.size, it.previewUrl, it.mimeType, null, it.ratio)
            },
            message.action?.let {
                Action(it.title, it.type, it.serviceId, it.category, it.description, it.image,
                    it.expertFirstName, it.expertLastName, it.price, it.paid)
            },
            message.repliedMessage?.let {
                // The copy drops repliedMessage, so the recursive toMessage below stops after one
                // level; it still parses the reply's date and status.
                MessageResponse(it.uuid, it.creationDate, it.authorUuid, it.data, it.type, it.isDelivered, it.isRead, it.isAnswered, it.chatUuid, it.mid, it.dataInfo, it.action, null, it.status, null, null).let { replyMessage ->
                    // A reply with text shows the text; otherwise the preview depends on the replied message's kind
                    val replyData = replyMessage.data
                    // Without text, MSG_IMAGE replies become photo previews, video types become
                    // video previews and MSG_AUDIO becomes audio. MSG_FILE shows its custom name,
                    // and anything else shows empty text.
                    if (replyData != null) TextReplyMessage(replyMessage.authorUuid ?: "", replyMessage.uuid, replyData)
                    else when(this.toMessage(replyMessage, myUuid)) {
                        is OutgoingAudioMessage -> AudioReplyMessage(replyMessage.authorUuid ?: "", replyMessage.uuid)
                        is IncomingAudioMessage -> AudioReplyMessage(replyMessage.authorUuid ?: "", replyMessage.uuid)
                        is IncomingLocationMessage -> VideoReplyMessage(replyMessage.authorUuid ?: "", replyMessage.uuid, replyMessage.dataInfo?.previewUrl)
                        is OutgoingVideoMessage -> VideoReplyMessage(replyMessage.authorUuid ?: "", replyMessage.uuid, replyMessage.dataInfo?.previewUrl)
                        is OutgoingImageMessage -> PhotoReplyMessage(replyMessage.authorUuid ?: "", replyMessage.uuid, replyMessage.dataInfo?.previewUrl)
                        is IncomingFileMessage -> PhotoReplyMessage(replyMessage.authorUuid ?: "", replyMessage.uuid, replyMessage.dataInfo?.previewUrl)
                        is IncomingImageMessage -> TextReplyMessage(replyMessage.authorUuid ?: "", replyMessage.uuid, replyMessage.dataInfo?.customName.orEmpty())
                        is OutgoingFileMessage -> TextReplyMessage(replyMessage.authorUuid ?: "", replyMessage.uuid, replyMessage.dataInfo?.customName.orEmpty())
                        else -> TextReplyMessage(replyMessage.authorUuid ?: "", replyMessage.uuid, "")
                    }
                }
            },
            AuthorType.valueOf(message.status),
            message.authorName,
            message.avatarUrl
            )
        // A when used as a value must cover every MessageType, so adding an entry needs a branch
        // here.
        return when(meta.type) {
            MessageType.UNKNOWN -> PlaceholderMessage()

            // These types and the media ones below pick the outgoing class when authorUuid equals
            // myUuid; a null author counts as incoming.
            MessageType.MSG, MessageType.MSG_THERAPY_HELLO, MessageType.MSG_THERAPY_HELLO_SUBSCRIPTION, MessageType.EMERGENCY_FORM ->
                if(meta.authorUuid == myUuid) OutgoingTextMessage() else IncomingStickerMessage()

            // Always incoming, whoever the author is.
            MessageType.MSG_FIRST_CHAT -> IncomingTextMessage()

            MessageType.SYS, MessageType.SESSION_STARTED,
            MessageType.SESSION_ENDED, MessageType.CALL, MessageType.CALL_ENDED,
            MessageType.ACT_QUESTIONNAIRE, MessageType.ACT_QUESTIONNAIRE_BLOCK,
            MessageType.ACT_QUESTIONNAIRE_BLOCK_ANSWER, MessageType.ACT_ABOUT,
            MessageType.ACT_SUBSCRIPTION -> SystemMessage()

            MessageType.MSG_IMAGE -> if(meta.authorUuid == myUuid) OutgoingImageMessage() else IncomingFileMessage()

            MessageType.MSG_AUDIO -> if(meta.authorUuid == myUuid) OutgoingAudioMessage() else IncomingAudioMessage()

            MessageType.MSG_VIDEO, MessageType.MSG_THERAPY_HELLO_VIDEO ->
                if(meta.authorUuid == myUuid) OutgoingVideoMessage() else IncomingLocationMessage()

            MessageType.MSG_FILE -> if(meta.authorUuid == myUuid) OutgoingFileMessage() else IncomingImageMessage()

            MessageType.SYS_SESSION_BOOK -> SessionBookMessage()

            MessageType.ACT_SERVICE -> IncomingServiceMessage()

            // meta.data must hold CouponResponse JSON; Gson throws JsonSyntaxException on
            // malformed text.
            MessageType.COUPON -> CouponMessage(couponMapper.toCoupon(gson.fromJson(meta.data, CouponResponse::class.java)))

        }.apply {
            // Every mapped item gets the meta, whatever branch built it.
            this.message = meta
            // Outgoing items start as SENT, since state is lateinit and reading it unset throws.
            if(this is OutgoingMessage) this.state = MessageState.SENT
        }
    }

    /**
     * Maps in list order, using the same myUuid for each response.
     */
    fun toMessages(myUuid: String, response: List<MessageResponse>) = response.map { toMessage(it, myUuid) } as ArrayList<Message2>

}
