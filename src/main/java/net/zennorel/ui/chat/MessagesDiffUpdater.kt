/*
 * Replaces the chat adapter's message list with fresh copies of an incoming list and animates the
 * change with DiffUtil. Each incoming message is rebuilt as a new object of the same type. The
 * rebuilt object takes a copy of the message body and the state that type carries: audio playback,
 * outgoing delivery state, purchasing flag or coupon. The diff is computed against the adapter's
 * current items before that same list is overwritten in place. The updates are then dispatched to
 * the adapter.
 */
package net.zennorel.ui.chat

import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import app.chat.EntryDiffCallback
import app.chat2.CouponMessage
import app.chat2.IncomingAudioMessage
import app.chat2.IncomingFileMessage
import app.chat2.IncomingImageMessage
import app.chat2.IncomingLocationMessage
import app.chat2.IncomingServiceMessage
import app.chat2.IncomingStickerMessage
import app.chat2.IncomingTextMessage
import app.chat2.Message2
import app.chat2.OutgoingAudioMessage
import app.chat2.OutgoingFileMessage
import app.chat2.OutgoingImageMessage
import app.chat2.OutgoingMessage
import app.chat2.OutgoingMessage2
import app.chat2.OutgoingTextMessage
import app.chat2.OutgoingVideoMessage
import app.chat2.PlaceholderMessage
import app.chat2.SessionBookMessage
import app.chat2.SystemMessage

/**
 * Internal listener for [ChatFragment]
 */
class MessagesDiffUpdater(
    private val fragment: ChatFragment
) : Function1<List<Message2>, Unit> {

    override fun invoke(newMessages: List<Message2>) {
        // Convert items, create new instances
        val adapter = fragment.messagesAdapter
        // This is the adapter's own list, not a copy, so it is both the old side of the diff and
        // the list that receives the new entries.
        val oldEntries = adapter.items
        val entries = arrayListOf<Message2>()
        // The when has no else branch, so a new Message2 subtype needs its own branch here;
        // building new objects keeps the adapter from holding the caller's instances.
        newMessages.forEach { message ->
            val newEntry: Message2 = when (message) {
                is IncomingStickerMessage -> IncomingStickerMessage()
                is OutgoingTextMessage -> OutgoingTextMessage()
                is OutgoingMessage2 -> OutgoingMessage2()
                is IncomingTextMessage -> IncomingTextMessage()
                is SystemMessage -> SystemMessage()
                is IncomingImageMessage -> IncomingImageMessage()
                is OutgoingFileMessage -> OutgoingFileMessage()
                is IncomingFileMessage -> IncomingFileMessage()
                is OutgoingImageMessage -> OutgoingImageMessage()
                is IncomingLocationMessage -> IncomingLocationMessage()
                is OutgoingVideoMessage -> OutgoingVideoMessage()
                is IncomingAudioMessage -> IncomingAudioMessage(
                    message.isPlaying,
                    message.currentPosition,
                    message.seekbarEnabled
                )
                is OutgoingAudioMessage -> OutgoingAudioMessage(
                    message.isPlaying,
                    message.currentPosition,
                    message.seekbarEnabled
                )
                is IncomingServiceMessage -> IncomingServiceMessage(false)
                is PlaceholderMessage -> PlaceholderMessage()
                is CouponMessage -> {
                    // The coupon is copied as well, so old and new entries share no coupon object.
                    val coupon = message.coupon.copy()
                    CouponMessage(coupon)
                }
                is SessionBookMessage -> SessionBookMessage()
            }

            newEntry.message = message.message.copy()
            if (newEntry is OutgoingMessage) {
                newEntry.state = (message as OutgoingMessage).state
            }

            if (newEntry is IncomingServiceMessage) {
                // Service messages are built with false and then take the real purchasing flag
                // from the source message.
                newEntry.isPurchasing = (message as IncomingServiceMessage).isPurchasing
            }

            entries.add(newEntry)
        }

        val diffUtil = DiffUtil.calculateDiff(EntryDiffCallback(entries, oldEntries))
        // Must come after calculateDiff, since clearing first would make the diff compare against
        // an empty list.
        oldEntries.clear()
        oldEntries.addAll(entries)

        // Dispatched after the list swap, so the adapter already holds the new items when it is
        // notified.
        diffUtil.dispatchUpdatesTo(AdapterListUpdateCallback(adapter))
    }

}
