/*
 * Binds a plain text message by setting its data as the text. It extends the root holder directly,
 * so no time, reply preview or context menu is bound.
 */
package app.chat.menu

import android.view.View
import android.widget.TextView
import net.zennorel.R
import app.chat2.IncomingTextMessage
import net.zennorel.ui.chat.MessagesAdapter.MessagesCallback

class TextMessageViewHolder(itemView: View, messagesCallback: MessagesCallback) : MessageViewHolder<Any>(itemView, messagesCallback) {
  val textView = itemView.findViewById<TextView>(R.id.text_view)

  override fun bind(item: Any) {
    item as IncomingTextMessage

    val text = item.message.data
    textView.text = text
  }
}
