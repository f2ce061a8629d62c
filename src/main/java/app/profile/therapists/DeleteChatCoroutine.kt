/*
 * Deletes the view model's current chat on the io dispatcher and turns the result into a one-shot
 * navigation event or error event.
 */
package app.profile.therapists

import app.chat3.DeleteChatContinuation
import app.di.Result
import app.util.Event
import kotlinx.coroutines.withContext

class DeleteChatCoroutine(private val viewModel: TherapistProfileViewModel) {
    suspend fun invokeSuspend() {
        // Without a loaded chat, nothing is deleted and no event fires.
        val chat = viewModel.chat ?: return
        val chatUuid = chat.uuid
        val useCase = viewModel.deleteChatUseCase
        when (val result = withContext(useCase.schedulerProvider.io) {
            DeleteChatContinuation(useCase, chatUuid).execute()
        }) {
            is Result.Success -> {
                // On success, the navigate event fires with a Unit payload.
                viewModel.navigateEvent.value = Event(Unit)
            }
            is Result.Failure -> viewModel.errorEvent.value = Event(result.error.message)
        }
    }
}
