/*
 * Binds a session booking message by writing the message's data string into a single text view;
 * null data empties the text. It extends MessageViewHolder directly and has no send-status views.
 */
package app.chat.menu

import android.view.View
import android.widget.TextView
import app.chat2.SessionBookMessage
import net.zennorel.ui.chat.MessagesAdapter
import net.zennorel.R

class OrderMessageHolder(
    itemView: View,
    messagesCallback: MessagesAdapter.MessagesCallback
) : MessageViewHolder<SessionBookMessage>(
    itemView,
    messagesCallback
) {
    private val textView: TextView

    override fun bind(item: SessionBookMessage) {
        val msg = item.message
        val s: String? = msg.data
        textView.setText(s)
    }

    init {
        textView = itemView.findViewById(R.id.item_file_title)
    }
}
