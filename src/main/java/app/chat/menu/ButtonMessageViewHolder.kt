/*
 * Binds a text message that may carry an action button. The button shows the action's label when
 * one exists and is removed otherwise.
 */
package app.chat.menu

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.booking.sheet.ViewClickListener
import net.zennorel.R
import app.chat2.IncomingStickerMessage
import net.zennorel.ui.chat.MessagesAdapter.MessagesCallback

class ButtonMessageViewHolder(itemView: View, messagesCallback: MessagesCallback)
  : ChatMessageViewHolder4<Any>(itemView, messagesCallback), MessageItemHolder {
  val textView = itemView.findViewById<TextView>(R.id.text_view)
  val buttonAction = itemView.findViewById<Button>(R.id.action_button)

  override fun bind(item: Any) {
    item as IncomingStickerMessage
    super.bind(item)

    val text = item.message.data
    textView.text = text

    val action = item.message.action
    // Both branches set visibility, so a recycled holder never keeps a button from an earlier
    // item.
    if (action != null) {
      buttonAction.text = action.buttonText
      buttonAction.visibility = View.VISIBLE
    } else buttonAction.visibility = View.GONE
  }

  init {
    // Attached once per holder rather than on every bind.
    buttonAction.setOnClickListener(
      ViewClickListener(this, 4, messagesCallback)
    )
  }

  companion object {
    const val DEFAULT_VALUE = 0
  }
}
