/*
 * Holder for unrecognised items: bind only checks that the item is a PlaceholderMessage and
 * changes no view.
 */
package app.chat.menu

import android.view.View
import app.chat2.PlaceholderMessage
import net.zennorel.ui.chat.MessagesAdapter.MessagesCallback

class UnknownMessageViewHolder(
  view: View,
  callback: MessagesCallback
) : MessageViewHolder<Any>(
  view,
  callback
), MessageItemHolder {

  override fun bind(item: Any) {
    item as PlaceholderMessage
  }
}
