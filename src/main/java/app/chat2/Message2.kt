/*
 * Forms the sealed root of chat message events, and each event carries a MessageMeta that must be
 * assigned before use. Equality branches on the other object's kind, and hashing branches on the
 * receiver's kind. The plain kinds rely on the meta alone, outgoing messages also compare state,
 * and audio, service and coupon messages add their own fields when both sides are the same kind.
 */
package app.chat2

import socket.SocketEvent as Event

sealed class Message2 : Event {
    /**
     * Declared lateinit, so reading it before assignment throws
     * UninitializedPropertyAccessException. That applies to direct reads and to reads through
     * data, networkMessage, equals or hashCode.
     */
    lateinit var message: MessageMeta

    val data: MessageMeta get() = message
    val networkMessage: MessageMeta get() = message

    // Plain messages compare by their meta only; audio, service and coupon messages also compare their own state.
    override fun equals(other: Any?): Boolean {
        // Values that are not Message2, including null, are never equal. There is no identity
        // shortcut, so even comparing an instance with itself reads the meta.
        if (other !is Message2) return false

        return when (other) {

            is OutgoingMessage2,
            is IncomingTextMessage,
            is IncomingImageMessage,
            is IncomingFileMessage,
            is IncomingStickerMessage,
            is IncomingLocationMessage,
            is OutgoingFileMessage,
            is OutgoingImageMessage,
            is OutgoingTextMessage,
            is OutgoingVideoMessage,
            is SessionBookMessage,
            is SystemMessage,
            is PlaceholderMessage-> {

                // Two outgoing messages must also share their state. An outgoing message compared
                // with a non-outgoing one compares meta only.
                if (other is OutgoingMessage && this is OutgoingMessage) {
                    return  other.state == this.state && message == other.message
                }

                message == other.message
            }
            is IncomingAudioMessage -> {
                // When the receiver is a different kind of message, only the metas are compared.
                if (this !is IncomingAudioMessage) return message == other.message

                message == other.message
                        && isPlaying == other.isPlaying
                        && currentPosition == other.currentPosition
                        && seekbarEnabled == other.seekbarEnabled
            }
            is OutgoingAudioMessage -> {
                if (this !is OutgoingAudioMessage) return message == other.message

                message == other.message
                        && isPlaying == other.isPlaying
                        && currentPosition == other.currentPosition
                        && seekbarEnabled == other.seekbarEnabled
            }
            is IncomingServiceMessage -> {
                if (this !is IncomingServiceMessage) return message == other.message

                message == other.message &&
                purchasing == other.purchasing
            }
            is CouponMessage -> {
                if (this !is CouponMessage) return message == other.message

                message == other.message &&
                coupon == other.coupon
            }
        }
    }

    override fun hashCode(): Int {

        // Plain kinds hash their meta, which agrees with equals because equal plain messages have
        // equal metas. The last four kinds call hashCode() virtually, so for CouponMessage its own
        // override, which returns the coupon's hash, is what runs.
        return when (this) {

            is OutgoingMessage2,
            is IncomingTextMessage,
            is IncomingImageMessage,
            is IncomingFileMessage,
            is IncomingStickerMessage,
            is IncomingLocationMessage,
            is OutgoingFileMessage,
            is OutgoingImageMessage,
            is OutgoingTextMessage,
            is OutgoingVideoMessage,
            is SessionBookMessage,
            is SystemMessage,
            is PlaceholderMessage -> message.hashCode()
            is IncomingAudioMessage -> hashCode()
            is OutgoingAudioMessage-> hashCode()
            is IncomingServiceMessage-> hashCode()
            is CouponMessage -> hashCode()
        }
    }
}
