/*
 * Runs the block call for one chat on the io dispatcher, then copies the new blocked flag into the
 * view model's cached chat.
 */
package app.profile.therapists

import app.chat3.BlockChatContinuation
import kotlinx.coroutines.withContext

class BlockChatCoroutine(
    private val viewModel: TherapistProfileViewModel,
    private val chatUuid: String,
    @JvmField val force: Boolean
) {
    suspend fun invokeSuspend() {
        val useCase = viewModel.blockChatUseCase
        withContext(useCase.schedulerProvider.io) {
            BlockChatContinuation(useCase, chatUuid, force).execute()
        }
        val chat = viewModel.chat
        // A null chat stays null; otherwise a copy with blocked set to force replaces it.
        viewModel.chat = chat?.copy(blocked = force)
    }
}
