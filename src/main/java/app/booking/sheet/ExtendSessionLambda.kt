/*
 * Extends the current session with the given slots, and returns without doing anything when chatId
 * or requestId is unset. On success it posts the navigation target first and then a
 * back-navigation event.
 */
package app.booking.sheet

import app.booking.TimeSlot
import app.di.Result
import app.util.Event
import net.zennorel.data.model.exception.SessionExtendException

suspend fun BookingViewModel.extendSessionLambda(slots: List<TimeSlot>) {
    val chatId = this.chatId ?: return
    val requestId = this.requestId ?: return
    when (val result = extendSessionUseCase.extendSession(chatId, requestId, slots)) {
        is Result.Success -> {
            navigationEvent.postValue(Event(result.data))
            navigateBackEvent.postValue(Event(Unit))
        }
        is Result.Failure -> {
            // A SessionExtendException posts bookSlotEvent instead of an error message. Any other
            // failure posts its message only when the message is non-null.
            when (val error = result.error) {
                is SessionExtendException -> {
                    bookSlotEvent.postValue(Event(Unit))
                }
                else -> error.message?.let { message -> errorMessage.postValue(Event(message)) }
            }
        }
    }
}
