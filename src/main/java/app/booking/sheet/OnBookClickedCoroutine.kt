/*
 * Books the chosen time slots for one date through the booking view model. If there are more slots
 * than the balance affords, it posts a price instead of booking. Otherwise it runs the booking use
 * case on that use case's dispatcher. It then turns the result into schedule updates, navigation
 * back, or one-shot error events. At the end it waits 1.5 seconds and then clears
 * isBookingInProgress.
 */
package app.booking.sheet

import androidx.lifecycle.viewModelScope
import app.booking.TimeSlot
import calendar.BookRegularResult
import calendar.BookUnavailableResult
import app.di.Result
import app.event.SessionBookedEvent
import app.model.BalanceType
import app.util.Event
import java.time.LocalDate
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.zennorel.data.model.exception.InsufficientSessionsException
import net.zennorel.data.model.exception.NoTimeException
import net.zennorel.data.model.exception.SlotAlreadyOccupiedException

suspend fun BookingViewModel.onBookClickedCoroutine(slots: List<TimeSlot>, date: LocalDate) {
    // The price uses isOffPeak = false. Example: three slots when two are affordable means no
    // booking, and a price event for all three.
    if (slots.count() > affordableSlotCount(isOffPeak = false)) {
        priceUpdate.value = Event(calculatePrice(slots, isOffPeak = false))
    } else {
        // Only the booking call runs on the dispatcher; the result is handled back in the caller's
        // context.
        val result = withContext(bookSlotUseCase.schedulerProvider.dispatcher()) {
            bookSlotUseCase.bookNowSlots(bookingId, slots, date)
        }
        when (result) {
            is Result.Success -> {
                when (result.value) {
                    is BookUnavailableResult -> {
                        // An unavailable result still navigates back. For a FROM_SPAMMER session
                        // it first sends SessionBookedEvent, which requires a non-null bookingId.
                        // Running this in a launched coroutine keeps the delay below from waiting
                        // on it.
                        viewModelScope.launch {
                            if (bookingSession == Destination.FROM_SPAMMER) sendEventUseCase(SessionBookedEvent(bookingId!!))
                            navigateBackEvent.value = Event(Unit)
                        }
                    }
                    is BookRegularResult -> {
                        // Each booked slot is found by uuid in both the single and double lists of
                        // that day's schedule, then marked occupied and unchecked.
                        slots.forEach { timeSlot ->
                            scheduleByDate.value?.let { schedule ->
                                schedule[date]?.let { daySchedule ->
                                    daySchedule.singleSlots.firstOrNull { it.uuid == timeSlot.uuid }?.let { slot ->
                                        slot.occupy()
                                        slot.isChecked = false
                                    }
                                    daySchedule.doubleSlots.firstOrNull { it.uuid == timeSlot.uuid }?.let { slot ->
                                        slot.occupy()
                                        slot.isChecked = false
                                    }
                                }
                                // Reassigns the same map so observers of scheduleByDate are
                                // notified.
                                scheduleByDate.value = schedule
                                // A null profile counts as MINUTE. Only a CURRENCY balance keeps
                                // slotPrice; every other type clears it.
                                when (userProfile?.balanceType ?: BalanceType.MINUTE) {
                                    BalanceType.CURRENCY -> Unit
                                    else -> slotPrice.value = null
                                }
                            }
                        }
                        ensureProfileLoaded()
                        viewModelScope.launch {
                            if (bookingSession == Destination.FROM_SPAMMER) sendEventUseCase(SessionBookedEvent(bookingId!!))
                            navigateBackEvent.value = Event(Unit)
                        }
                    }
                }
            }
            is Result.Failure -> {
                // An insufficient-sessions failure posts the price. An unknown exception whose
                // message is null emits nothing.
                when (result.exception) {
                    is InsufficientSessionsException -> priceUpdate.value =
                        Event(calculatePrice(slots, isOffPeak = false))
                    is SlotAlreadyOccupiedException -> slotOccupiedEvent.value = Event(Unit)
                    is NoTimeException -> noTimeEvent.value = Event(Unit)
                    else -> result.exception.message?.let {
                        errorMessage.value = Event(it)
                    }
                }
            }
        }
    }
    // The pause keeps isBookingInProgress set for 1.5 seconds after the outcome is posted.
    delay(1500)
    isBookingInProgress = false
}
