/*
 * Handles taps on two chat views, choosing behavior by the mode given at construction: mode 0
 * scrolls to the pending file message, and any other mode posts the opponent's name as new message
 * text.
 */
package app.chat

import android.view.View
import app.util.Event
import net.zennorel.ui.chat.ChatFragment

class ChatActionClickListener(
    private val mode: Int,
    private val chatFragment: ChatFragment,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // Nothing happens if no file message is pending, and a message without uuid2 is
                // not scrolled to.
                val message = chatFragment.chatViewModel.pendingFileMessage.value ?: return
                message.uuid2?.let { chatFragment.scrollToMessage(it) }
            }
            else -> {
                val chatViewModel = chatFragment.chatViewModel
                val chatUseCase = chatViewModel.getChatUseCase
                // Without a current chat the tap does nothing.
                chatUseCase.chat?.let { chat ->
                    chatViewModel.messageText.postValue(Event(chat.opponentProfile.name))
                }
            }
        }
    }
}
