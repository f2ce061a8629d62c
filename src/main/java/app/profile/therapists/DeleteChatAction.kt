/*
 * Launches the delete-chat coroutine in the profile view model's scope, so clearing that view
 * model cancels it.
 */
package app.profile.therapists

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class DeleteChatAction(private val fragment: TherapistProfileFragment) : Function0<Unit> {
    override fun invoke() {
        val viewModel = fragment.profileViewModel
        viewModel.viewModelScope.launch {
            DeleteChatCoroutine(viewModel).invokeSuspend()
        }
    }
}
