/*
 * Shows a day header for a chat item by formatting the message's creation date with
 * ChatDateFormatter and a month-and-day pattern.
 */
package app.chat.menu

import android.view.View
import android.widget.TextView
import app.chat.ChatDateFormatter
import net.zennorel.R
import app.chat2.OutgoingMessage2
import net.zennorel.ui.chat.MessagesAdapter.MessagesCallback

class DateHeaderViewHolder(itemView: View, messagesCallback: MessagesCallback) : MessageViewHolder<Any>(itemView, messagesCallback) {
  val dateFormatter = ChatDateFormatter(itemView.context)
  val dateText = itemView.findViewById<TextView>(R.id.date_text)

  override fun bind(item: Any) {
    item as OutgoingMessage2

    // toLocalDate drops the time, so messages from the same day give the same header text.
    val localDate = item.message.creationDate
      .toLocalDate()
    val date = dateFormatter.formatDate(localDate, "MMMM d")
    dateText.text = date
  }
}
