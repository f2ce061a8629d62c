/*
 * Builds a two-item context menu for a message view, with reply and forward entries. Both items
 * get one shared ContextMenuClickHandler built from the adapter and the messages callback, each
 * wrapped in its own listener adapter class.
 */
package app.chat.menu

import android.view.ContextMenu
import android.view.View
import net.zennorel.R
import app.chat.menu.ChatMessageViewHolder4.ContextMenuClickHandler
import net.zennorel.ui.chat.MessagesAdapter.MessagesCallback

class MessageContextMenuListener(
    private val itemView: View,
    private val messagesCallback: MessagesCallback,
    private val adapter: ChatMessageViewHolder4<*>
) : View.OnCreateContextMenuListener {

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // Items are in group 0, with ids 1 and 2 and order 1 and 2, so reply always appears above
        // forward.
        val reply = menu.add(0, 1, 1, itemView.context.getString(R.string.reply))
        val forward = menu.add(0, 2, 2, itemView.context.getString(R.string.forward))

        // A single handler instance serves both items, so the item passed in is the only input
        // that tells reply from forward.
        val clickHandler = ContextMenuClickHandler(adapter, messagesCallback)

        reply.setOnMenuItemClickListener(FirstMenuItemClickListener(clickHandler))
        forward.setOnMenuItemClickListener(SecondMenuItemClickListener(clickHandler))
    }
}
