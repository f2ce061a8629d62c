package app.chat

import android.view.View
import net.zennorel.ui.chat.ChatFragment

/**
 * Handles click events for chat-related UI interactions in ChatFragment.
 * Supports clearing the pending file and checking chat availability.
 *
 * @param actionType The type of action (clear pending file or check chat availability)
 * @param chatFragment The ChatFragment to control
 */
class ChatButtonClickListener(
    val actionType: Int,
    val chatFragment: ChatFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (actionType) {
            // Setting the pending file to null removes the attachment waiting to be sent; any
            // other actionType runs the availability check instead.
            0 -> chatFragment.chatViewModel.replyMessage.value = null
            else -> chatFragment.chatViewModel.checkChatAvailability()
        }
    }
}
