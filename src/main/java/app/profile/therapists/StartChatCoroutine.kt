/*
 * Handles the start-chat action on a therapist profile. On a first chat it posts the buy-dialog
 * event when payment is required or the user is on trial, and otherwise selects the first
 * therapist. On a later chat it searches the cached chats for this therapist and either posts that
 * chat's uuid as an info message or selects the therapist. A failure without a message posts
 * nothing.
 */
package app.profile.therapists

import app.di.Result
import app.util.Event
import app.util.postStringLiveData

/**
 * Coroutine that handles start chat.
 */
class StartChatCoroutine(
    private val viewModel: TherapistProfileViewModel,
) {
    suspend fun run() {
            if (viewModel.isFirstChat) {
                if (viewModel.profileInfo?.isPaymentRequired() == true || viewModel.isTrial) {
                    viewModel.showBuyDialog.postValue(Event(Unit))
                } else {
                    viewModel.selectFirstTherapist()
                }
            } else {
                when (val result = viewModel.getChatsUseCase.getCachedChats()) {
                    is Result.Success -> {
                        val opponent = result.data.find { it.opponent.profileUuid == viewModel.therapistUuid }
                        if (opponent == null) {
                            viewModel.selectTherapist()
                        } else {
                            viewModel.infoMessage.postValue(Event(opponent.uuid))
                        }
                    }
                    is Result.Failure -> result.exception.message?.let {
                        viewModel.errorEvent.postValue(Event(it))
                    }
                    else -> Unit
                }
            }
        // Posted on every path, after whichever branch ran.
        viewModel.openCategoryEvent.postValue(Event(Unit))
    }
}
