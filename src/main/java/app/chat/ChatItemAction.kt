/*
 * Runs the action for one chat list item, found by index. Only an IncomingServiceMessage reacts:
 * it is marked as purchasing, the list is republished, and sendService runs in the view model's
 * coroutine scope.
 */
package app.chat

import androidx.lifecycle.viewModelScope
import app.chat2.IncomingServiceMessage
import app.util.Event
import kotlinx.coroutines.launch
import net.zennorel.ui.chat.ChatFragment

class ChatItemAction(
    private val itemIndex: Int,
    private val chatFragment: ChatFragment,
) : Function0<Unit> {

    override fun invoke() {
        val viewModel = chatFragment.chatViewModel
        val list = viewModel.messageList
        val message = list[itemIndex]
        if (message is IncomingServiceMessage) {
            message.purchasing = true
            // The flag is set and republished first, so observers see it before sendService
            // starts.
            viewModel.messagesList.value = Event(list)
            viewModel.viewModelScope.launch {
                viewModel.sendService(message)
            }
        }
    }
}
