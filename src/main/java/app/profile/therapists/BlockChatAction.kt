/*
 * Blocks the profile's current chat by launching the block coroutine in the view model's scope.
 */
package app.profile.therapists

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class BlockChatAction(private val fragment: TherapistProfileFragment) : Function0<Unit> {
    override fun invoke() {
        val viewModel = fragment.profileViewModel
        // Does nothing when no chat is loaded.
        val chat = viewModel.chat ?: return
        val chatUuid = chat.uuid
        viewModel.viewModelScope.launch {
            BlockChatCoroutine(viewModel, chatUuid, true).invokeSuspend()
        }
    }
}
