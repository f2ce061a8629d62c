/*
 * Sends a rating and comment for the chat opponent's uuid, then either fires a reload event or
 * posts the failure message to errorMessage.
 */
package app.chat

import app.di.Result
import app.tasks.postStringLiveData
import app.chat.model.Chat
import app.util.Event

suspend fun ChatViewModel.addReview(chat: Chat, rating: Float, comment: String) {
        val specialistId = chat.opponentProfile.uuid
        when (val result = addReviewUseCase(specialistId, rating, comment)) {
            is Result.Success -> {
                // Only an exact 5.0 rating calls showReviewUseCase.
                if (rating == 5f) {
                    showReviewUseCase(true)
                }
                reloadEvent.value = Event(Unit)
            }
            is Result.Failure -> {
                result.error.message?.let { postStringLiveData(it, errorMessage) }
            }
        }
    }
