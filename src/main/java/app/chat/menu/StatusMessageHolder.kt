/*
 * Base holder for outgoing message rows that adds send-status views on top of
 * ChatMessageViewHolder4: a status icon, a sending spinner, an error view and an action view. bind
 * maps the item's MessageState onto their visibility; for other states it shows a single or double
 * check depending on the read flag. Subclasses call super.bind first and then fill in their own
 * content. The error and action views forward taps to messagesCallback with this holder and
 * separate action codes.
 */
package app.chat.menu

import android.view.View
import android.widget.ImageView
import app.chat.MultiActionClickListener
import app.chat.ViewClickListener
import app.chat2.MessageState
import app.chat2.OutgoingMessage
import com.google.android.material.progressindicator.CircularProgressIndicator
import net.zennorel.ui.chat.MessagesAdapter
import net.zennorel.R

open class StatusMessageHolder<T>(
    itemView: View,
    messagesCallback: MessagesAdapter.MessagesCallback
) : ChatMessageViewHolder4<T>(
    itemView,
    messagesCallback
) {
    protected val statusIcon: ImageView
    protected val sendingIndicator: CircularProgressIndicator
    protected val actionView: View
    private val errorView: View

    override fun bind(item: T) {
        super.bind(item)
        // T is unconstrained, so bind relies on each item being an OutgoingMessage; any other type
        // fails the cast, and a null state fails the !! below.
        val msg = (item as OutgoingMessage).message
        val state = item.state
        when (state!!) {
            MessageState.SENDING -> {
                statusIcon.visibility = View.INVISIBLE
                sendingIndicator.visibility = View.VISIBLE
                errorView.visibility = View.GONE
                actionView.visibility = View.VISIBLE
            }
            MessageState.ERROR -> {
                statusIcon.visibility = View.INVISIBLE
                sendingIndicator.visibility = View.GONE
                errorView.visibility = View.VISIBLE
                actionView.visibility = View.VISIBLE
            }
            else -> {
                actionView.visibility = View.GONE
                sendingIndicator.visibility = View.GONE
                errorView.visibility = View.GONE

                statusIcon.visibility = View.VISIBLE

                if (msg.isRead) {
                    statusIcon.setImageResource(R.drawable.ic_ok_double)
                } else  {
                    statusIcon.setImageResource(R.drawable.ic_ok_single)
                }
            }
        }
    }

    init {
        statusIcon = itemView.findViewById(R.id.item_message_status)
        sendingIndicator = itemView.findViewById(R.id.item_sending_progress)
        errorView = itemView.findViewById(R.id.item_error_view)
        actionView = itemView.findViewById(R.id.item_status_action)

        errorView.setOnClickListener(ViewClickListener(this, 3, messagesCallback))
        actionView.setOnClickListener(MultiActionClickListener(this, 4, messagesCallback))
    }

    companion object {
        const val DEFAULT_VIEW_TYPE_STATUS = 0
    }
}
