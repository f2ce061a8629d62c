/*
 * Backs the chat list. getItemViewType maps each Message2 in items to a layout resource, and that
 * id doubles as the view type, so onCreateViewHolder inflates it and picks the matching holder,
 * giving every holder the same MessagesCallback. onBindViewHolder then paints or clears the
 * selected-message highlight and hands the message to the holder's bind. items and
 * selectedMessageId are public and shared with the chat screen. setAudioProgress and
 * highlightMessage change them and notify only the affected row, while other edits to items must
 * be notified by whoever makes them. The two interfaces declare the row events, and their default
 * methods map extra names onto the core handlers.
 */
package net.zennorel.ui.chat

import app.chat.menu.ChatMessageViewHolder as IncomingImageViewHolder
import app.chat.menu.AudioMessageHolder as OutgoingAudioViewHolder
import app.chat.menu.ScaledImageMessageHolder as OutgoingImageViewHolder
import app.chat.menu.MessageViewHolder as BaseMessageViewHolder
import app.chat.menu.CouponMessageViewHolder as CouponViewHolder
import app.chat.menu.AudioMessageViewHolder as IncomingAudioViewHolder
import app.chat.menu.ImageMessageViewHolder as IncomingFileViewHolder
import app.chat.menu.ImageMessageHolder as IncomingLocationViewHolder
import app.chat.menu.ProductMessageHolder as IncomingServiceViewHolder
import app.chat.menu.ButtonMessageViewHolder as IncomingStickerViewHolder
import app.chat.menu.TextMessageViewHolder as IncomingTextViewHolder
import app.chat.menu.FileMessageHolder as OutgoingFileViewHolder
import app.chat.menu.DateHeaderViewHolder as OutgoingMessage2ViewHolder
import app.chat.menu.TextMessageHolder as OutgoingTextViewHolder
import app.chat.menu.VideoMessageHolder as OutgoingVideoViewHolder
import app.chat.menu.UnknownMessageViewHolder as PlaceholderViewHolder
import app.chat.menu.OrderMessageHolder as SessionBookViewHolder
import app.chat.menu.SessionMessageHolder as SystemMessageViewHolder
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
import app.chat2.OutgoingMessage2
import app.chat2.OutgoingTextMessage
import app.chat2.OutgoingVideoMessage
import app.chat2.PlaceholderMessage
import app.chat2.SessionBookMessage
import app.chat2.SystemMessage
import exceptions.ProcessingException

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import net.zennorel.R

/**
 * highlightColor is a colour int used as the whole row background of the selected message.
 */
class MessagesAdapter(callback: MessagesCallback, private val highlightColor: Int) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Handed to every holder made in onCreateViewHolder, and the holders report row events through
     * it.
     */
    private val messagesCallback = callback
    /**
     * The adapter does not watch this list: getItemCount, getItemViewType and onBindViewHolder
     * read it directly, so a caller that changes it must call the matching notify method before
     * the next layout.
     */
    val items = ArrayList<Message2>()

    /**
     * Read only in onBindViewHolder, so setting it directly repaints nothing until the affected
     * rows are bound again.
     */
    var selectedMessageId: String? = null

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns a layout id rather than a small index. The when has no else, so it compiles only
     * while its branches cover every Message2 subtype. The first matching is-check wins, so a
     * subtype listed after its own supertype would never be reached. A new message type needs a
     * branch here and one in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is OutgoingMessage2 -> R.layout.item_message_outgoing_2
            is IncomingStickerMessage -> R.layout.item_message_incoming_sticker
            is OutgoingTextMessage -> R.layout.item_message_outgoing_text
            is SystemMessage -> R.layout.item_message_system
            is IncomingImageMessage -> R.layout.item_message_incoming_image_2
            is OutgoingFileMessage -> R.layout.item_message_outgoing_image
            is IncomingFileMessage -> R.layout.item_message_incoming_file
            is OutgoingImageMessage -> R.layout.item_message_outgoing_image_2
            is IncomingLocationMessage -> R.layout.item_message_incoming_location
            is OutgoingVideoMessage -> R.layout.item_message_outgoing_video
            is IncomingAudioMessage -> R.layout.item_message_incoming_audio
            is OutgoingAudioMessage -> R.layout.item_message_outgoing_audio
            is IncomingServiceMessage -> R.layout.item_message_incoming_service
            is PlaceholderMessage -> R.layout.item_placeholder
            is CouponMessage -> R.layout.item_message_coupon_2
            is IncomingTextMessage -> R.layout.item_message_incoming_text
            is SessionBookMessage -> R.layout.item_message_session_book
        }
    }

    /**
     * The generic argument of the cast is not checked at runtime, so pairing each holder with its
     * message relies on getItemViewType and onCreateViewHolder choosing both from the same message
     * type.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder as BaseMessageViewHolder<Message2>).apply {
            val message = items[position]
            // OutgoingMessage2 rows are never highlighted, and the null check keeps any row from
            // matching while nothing is selected. Example: with selectedMessageId "a1", an
            // IncomingTextMessage whose uuid is "a1" gets highlightColor, while an
            // OutgoingMessage2 with the same uuid gets 0.
            if (selectedMessageId != null && message !is OutgoingMessage2 && message.message.uuid == selectedMessageId) {
                holder.itemView.setBackgroundColor(highlightColor)
            } else {
                // Rows are recycled, so the background is reset to 0, which is fully transparent,
                // on every bind. Otherwise a reused view would keep the highlight of an earlier
                // row.
                holder.itemView.setBackgroundColor(0)
            }
            bind(message)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is the layout id from getItemViewType, so it is inflated as it is. attachToRoot
        // false leaves adding the view to RecyclerView.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Any layout id without a branch here, such as one added to getItemViewType alone, ends in
        // ProcessingException when its first row is created.
        return when (viewType) {
            R.layout.item_message_incoming_sticker -> IncomingStickerViewHolder(view, messagesCallback)
            R.layout.item_message_outgoing_text -> OutgoingTextViewHolder(view, messagesCallback)
            R.layout.item_message_system -> SystemMessageViewHolder(view, messagesCallback)
            R.layout.item_message_incoming_image_2 -> IncomingImageViewHolder(view, messagesCallback)
            R.layout.item_message_outgoing_image -> OutgoingFileViewHolder(view, messagesCallback)
            R.layout.item_message_incoming_file -> IncomingFileViewHolder(view, messagesCallback)
            R.layout.item_message_outgoing_image_2 -> OutgoingImageViewHolder(view, messagesCallback)
            R.layout.item_message_incoming_location -> IncomingLocationViewHolder(view, messagesCallback)
            R.layout.item_message_outgoing_video -> OutgoingVideoViewHolder(view, messagesCallback)
            R.layout.item_message_incoming_audio -> IncomingAudioViewHolder(view, messagesCallback)
            R.layout.item_message_outgoing_audio -> OutgoingAudioViewHolder(view, messagesCallback)
            R.layout.item_message_outgoing_2 -> OutgoingMessage2ViewHolder(view, messagesCallback)
            R.layout.item_message_incoming_service -> IncomingServiceViewHolder(view, messagesCallback)
            R.layout.item_placeholder -> PlaceholderViewHolder(view, messagesCallback)
            R.layout.item_message_coupon_2 -> CouponViewHolder(view, messagesCallback)
            R.layout.item_message_incoming_text -> IncomingTextViewHolder(view, messagesCallback)
            R.layout.item_message_session_book -> SessionBookViewHolder(view, messagesCallback)
            else -> throw ProcessingException("Unknown view type $viewType")
        }
    }

    /**
     * Row actions keyed by adapter position. Only the fourteen abstract methods must be
     * implemented, and the default methods below forward to them.
     */
    interface MessageActionListener {
        fun onMessageClick(position: Int)
        fun onMessageLongClick(position: Int)
        fun onImageClick(position: Int)
        fun onFileClick(position: Int)
        fun onLocationClick(position: Int)
        fun onAudioPlayClick(position: Int)
        fun onVideoClick(position: Int)
        fun onRetryClick(position: Int)
        fun onCouponClick(position: Int)
        fun onServiceClick(position: Int)
        fun onSessionBookClick(position: Int)
        fun onAudioSeek(position: Int)
        fun onLinkClick(position: Int)
        fun onAvatarClick(position: Int)

        // The names the shared click dispatchers call.
        fun onTextMessageClick(position: Int) = onMessageClick(position)
        fun onImageMessageClick(position: Int) = onImageClick(position)
        /**
         * onVoiceMessageClick and onAudioClick both end at onAudioPlayClick, so overriding that
         * one method covers both names.
         */
        fun onVoiceMessageClick(position: Int) = onAudioPlayClick(position)
        fun onFileMessageClick(position: Int) = onFileClick(position)
        fun onAudioClick(position: Int) = onAudioPlayClick(position)
    }

    /**
     * What the rows report back, each with the adapter position of its message (onAudioSeek with
     * the seek bar's progress). The chat screen implements it.
     */
    interface MessagesCallback {
        fun onAudioSeek(progress: Int)
        fun onFileClicked(position: Int)
        fun onMessageSelected(position: Int)
        fun onDownloadClicked(position: Int)
        fun onBookSessionClicked(position: Int)
        fun onImageClicked(position: Int)
        fun onAudioPauseClicked(position: Int)
        fun onActionMessageClicked(position: Int)
        fun onReplyClicked(position: Int)
        fun onLinkClicked(position: Int)
        fun onRetryClicked(position: Int)
        fun onVideoClicked(position: Int)
        fun onAudioPlayClicked(position: Int)
        fun onCancelSendingClicked(position: Int)

        // The names the rows call these by
        fun onSeek(progress: Int) = onAudioSeek(progress)
        /**
         * onSeek and onAction1 both forward the raw progress to onAudioSeek, so the screen handles
         * seeking in one place.
         */
        fun onAction1(progress: Int) = onAudioSeek(progress)
        // Context menu item 1, "reply"
        fun onAction3(position: Int) = onMessageSelected(position)
        // Context menu item 2, "forward": the tenth of the screen's handlers, as onAction1 and
        // onAction3 are the first and the third, hands out the message's link or file
        fun onAction10(position: Int) = onLinkClicked(position)
        /**
         * These defaults forward to the Clicked methods. Overriding only a default, such as
         * onCancelClick, changes the calls made by that name but not direct calls to
         * onCancelSendingClicked.
         */
        fun onCancelClick(position: Int) = onCancelSendingClicked(position)
        fun onRetryClick(position: Int) = onRetryClicked(position)
        fun onFileClick(position: Int) = onFileClicked(position)
    }

    /**
     * Moves the seek bar of the audio message at [position] to [progress] ms.
     */
    fun setAudioProgress(position: Int, progress: Int) {
        // getOrNull turns an out-of-range position into a no-op, and rows that are not audio
        // return before any notify. Example: position 4 holding an IncomingAudioMessage with
        // progress 12000 sets its currentPosition to 12000 and notifies row 4, while position 40
        // in a ten-item list changes nothing.
        when (val item = items.getOrNull(position)) {
            is OutgoingAudioMessage -> item.currentPosition = progress
            is IncomingAudioMessage -> item.currentPosition = progress
            else -> return
        }
        // notifyItemChanged makes onBindViewHolder run again for this row, with the message
        // already updated.
        notifyItemChanged(position)
    }

    /**
     * Marks the message with [uuid] as selected so its row is drawn in the highlight colour.
     */
    fun highlightMessage(uuid: String) {
        // The id is kept even when no row carries it yet, so a matching row added later is
        // highlighted when it is bound.
        selectedMessageId = uuid
        // Matches on the wrapped message's uuid. A result of -1 means no current row has it, so
        // nothing is bound again.
        val index = items.indexOfFirst { it.message.uuid == uuid }
        if (index != -1) notifyItemChanged(index)
    }
}
