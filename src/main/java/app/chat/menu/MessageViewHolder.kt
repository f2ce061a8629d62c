/*
 * Root for chat row holders, each of which binds one item through bind. The callback parameter is
 * not stored here.
 */
package app.chat.menu

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.zennorel.ui.chat.MessagesAdapter.MessagesCallback

abstract class MessageViewHolder<T>(
  itemView: View,
  messagesCallback: MessagesCallback
) : RecyclerView.ViewHolder(
  itemView
) {
  abstract fun bind(item: T): Unit
}
