/*
 * Shows an outgoing text message by putting the message's data into a text view after
 * StatusMessageHolder has set up the send status; null data empties the text.
 */
package app.chat.menu

import android.view.View
import android.widget.TextView
import app.chat2.OutgoingMessage
import net.zennorel.ui.chat.MessagesAdapter
import net.zennorel.R

class TextMessageHolder(
    itemView: View,
    messagesCallback: MessagesAdapter.MessagesCallback
) : StatusMessageHolder<OutgoingMessage>(
    itemView,
    messagesCallback
), MessageItemHolder {

    private val textView: TextView

    override fun bind(item: OutgoingMessage) {
        super.bind(item)
        val msg = item.message
        textView.setText(msg.data)
    }

    init {
        textView = itemView.findViewById(R.id.item_file_title)
    }
}
