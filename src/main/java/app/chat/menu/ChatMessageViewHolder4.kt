/*
 * Base for chat rows that show a send time and an optional reply preview. Its init registers the
 * context menu and reply tap listeners before any subclass init runs, so a subclass can replace
 * them. Subclasses cast the item and then call this bind, which casts again to the chat message
 * type and fills the shared views.
 */
package app.chat.menu

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.MultiActionClickListener
import com.bumptech.glide.Glide
import java.time.format.DateTimeFormatter
import java.util.Locale
import net.zennorel.R
import app.chat2.AudioReplyMessage
import app.chat2.Message2 as ChatMessage
import app.chat2.Identifiable
import app.chat2.PhotoReplyMessage
import app.chat2.TextReplyMessage
import app.chat2.VideoReplyMessage
import net.zennorel.ui.chat.MessagesAdapter.MessagesCallback

open class ChatMessageViewHolder4<T>(
  itemView: View,
  messagesCallback: MessagesCallback
) : MessageViewHolder<T>(
  itemView,
  messagesCallback
) {
  val replyLabel = itemView.findViewById<TextView>(R.id.reply_label)
  val layoutReply = itemView.findViewById<ViewGroup>(R.id.reply_layout)
  val replyText = itemView.findViewById<TextView>(R.id.reply_text)
  val timeText: TextView = itemView.findViewById(R.id.time_text)
  val selfLabel = itemView.context.getString(R.string.you)
  val contactLabel = itemView.context.getString(R.string.your_contact)
  val deletedLabel = itemView.context.getString(R.string.deleted_message)
  val imageReply = itemView.findViewById<ImageView>(R.id.reply_image)

  init {
    itemView.setOnCreateContextMenuListener(
      MessageContextMenuListener(itemView, messagesCallback, this)
    )

    layoutReply.setOnClickListener(
      MultiActionClickListener(this, 5, messagesCallback)
    )
  }

  override fun bind(item: T) {
    item as ChatMessage

    val creationDate = item.message.creationDate
    val time = timeFormatter.format(creationDate)
    timeText.text = time

    val repliedMessage = item.message.repliedMessage
    if (repliedMessage != null) {
      layoutReply.visibility = View.VISIBLE

      // A when expression with no else compiles only if these four subtypes cover every reply
      // type, so adding a new type needs a branch here.
      val replyLabel = when (repliedMessage) {
        is AudioReplyMessage -> this.selfLabel
        is PhotoReplyMessage -> this.contactLabel
        is TextReplyMessage -> repliedMessage.text
        is VideoReplyMessage -> this.deletedLabel
      }
      this.replyLabel.text = replyLabel

      replyText.text = repliedMessage.authorName

      // Only Identifiable replies get a thumbnail, loaded by Glide from their uuid. Other replies
      // hide the image, so recycled rows drop an old one.
      val replyHasImage = repliedMessage is Identifiable
      if (replyHasImage) {
        imageReply.visibility = View.VISIBLE
        Glide.with(imageReply.context)
          .load((repliedMessage as Identifiable).uuid)
          .into(imageReply)
      } else imageReply.visibility = View.GONE
    } else layoutReply.visibility = View.GONE
  }

  class ContextMenuClickHandler(
    val holder: ChatMessageViewHolder4<*>,
    val callback: MessagesCallback
  ) : (MenuItem) -> Boolean{

    override fun invoke(item: MenuItem): Boolean {
      // NO_POSITION means the holder is no longer bound to an adapter item, so the click is
      // ignored.
      val position = holder.bindingAdapterPosition
      if (position != RecyclerView.NO_POSITION) {
        when (item.itemId) {
          1 -> callback.onAction3(position)

          2 -> callback.onAction10(position)
        }
      }

      // Returns true for every menu item, including ids other than 1 and 2.
      return true
    }
  }

  companion object {
    /**
     * DateTimeFormatter is immutable and thread-safe, so one instance serves every holder. HH:mm
     * gives 24-hour time, for example 14:05.
     */
    val timeFormatter = DateTimeFormatter.ofPattern("HH:mm", Locale.US)
  }
}
