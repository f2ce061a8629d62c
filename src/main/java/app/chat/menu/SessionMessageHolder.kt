/*
 * Shows a system message as plain text colored by its type: session start and session end each get
 * their own color, and any other type gets the primary text color. The three colors are resolved
 * once when the holder is created. Each bind sets a color, so a recycled row never keeps the
 * previous message's color.
 */
package app.chat.menu

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import app.chat2.MessageType
import app.chat2.SystemMessage
import net.zennorel.ui.chat.MessagesAdapter
import androidx.core.content.ContextCompat
import net.zennorel.R

class SessionMessageHolder(
    itemView: View,
    messagesCallback: MessagesAdapter.MessagesCallback
) : MessageViewHolder<SystemMessage>(
    itemView,
    messagesCallback
) {

    private val textView: TextView = itemView.findViewById(R.id.item_file_title)
    private val startedColor: Int = ContextCompat.getColor(itemView.context, R.color.color_brand_6)
    private val endedColor: Int = ContextCompat.getColor(itemView.context, R.color.color_action)
    private val defaultColor: Int = ContextCompat.getColor(itemView.context, R.color.color_text_primary)

    @SuppressLint("SetTextI18n")
    override fun bind(item: SystemMessage) {
        val text = item.message.data
        textView.text = text

        val color = when (item.message.type) {
            MessageType.SESSION_STARTED -> startedColor
            MessageType.SESSION_ENDED -> endedColor
            else -> defaultColor
        }
        textView.setTextColor(color)
    }
}
