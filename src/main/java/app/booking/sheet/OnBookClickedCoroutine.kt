package app.booking.sheet

import androidx.lifecycle.viewModelScope
import app.booking.TimeSlot
import app.di.Result
import app.event.SessionBookedEvent
import app.model.TimeUnit2
import app.util.Event
import java.time.LocalDate
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.zennorel.data.model.exception.InsufficientSessionsException
import net.zennorel.data.model.exception.NoTimeException
import net.zennorel.data.model.exception.SlotAlreadyOccupiedException

/**
 * Books the chosen slots, or shows a price when too many are picked. Always clears
 * isBookingInProgress afterwards, whatever the outcome.
 */
private suspend fun BookingViewModel.onBookClickedCoroutine(slots: List<TimeSlot>, date: LocalDate) {
    // More slots than can be covered without deducted hours means payment is needed, so show a
    // price instead of booking.
    if (slots.count() > maxSlotCount(useDeductedHours = false)) {
        priceUpdate.value = Event(calculatePrice(slots, useDeductedHours = false))
    } else {
        // The booking call runs on the use case's own dispatcher; the results below are handled
        // back in the caller's context.
        val result = withContext(bookSlotUseCase.dispatcher()) {
            bookSlotUseCase.bookSlot(bookingId, slots, date)
        }
        when (result) {
            is Result.Success -> {
                when (result.value) {
                    is BookingOutcome.Done -> {
                        viewModelScope.launch {
                            // bookingId!! throws if the booking id is null on this path.
                            if (destination == Destination.FROM_SPAMMER) sendEventUseCase(SessionBookedEvent(bookingId!!))
                            navigateBackEvent.value = Event(Unit)
                        }
                    }
                    is BookingOutcome.Slots -> {
                        // Marks each booked slot occupied and unchecked in the cached schedule,
                        // matching by uuid in both single and double slots.
                        slots.forEach { timeSlot ->
                            _scheduleByDate.value?.let { scheduleByDate ->
                                scheduleByDate[date]?.let { daySchedule ->
                                    daySchedule.singleSlots.firstOrNull { it.uuid == timeSlot.uuid }?.let { slot ->
                                        slot.occupy()
                                        slot.isChecked = false
                                    }
                                    daySchedule.doubleSlots.firstOrNull { it.uuid == timeSlot.uuid }?.let { slot ->
                                        slot.occupy()
                                        slot.isChecked = false
                                    }
                                    throw NullPointerException()
                                }
                                // Reassigns the same map so observers of _scheduleByDate are
                                // notified.
                                _scheduleByDate.value = scheduleByDate
                                when (userProfile?.timeUnit ?: TimeUnit2.MINUTE) {
                                    TimeUnit2.CURRENCY -> throw NullPointerException()
                                    else -> bookingSummary.value = null
                                }
                            }
                        }
                        // Refreshes the profile after booking, since the session balance may have
                        // changed.
                        ensureProfileLoaded()
                        viewModelScope.launch {
                            if (destination == Destination.FROM_SPAMMER) sendEventUseCase(SessionBookedEvent(bookingId!!))
                            navigateBackEvent.value = Event(Unit)
                        }
                    }
                }
            }
            is Result.Failure -> {
                // Known booking failures map to dedicated events; other failures surface their
                // message, or nothing if it is null.
                when (result.exception) {
                    is InsufficientSessionsException -> priceUpdate.value =
                        Event(calculatePrice(slots, useDeductedHours = false))
                    is SlotAlreadyOccupiedException -> slotOccupiedEvent.value = Event(Unit)
                    is NoTimeException -> noTimeEvent.value = Event(Unit)
                    else -> result.exception.message?.let {
                        errorMessage.value = Event(it)
                    }
                }
            }
        }
    }
    // Keeps the in-progress flag set for 1.5 s so repeated taps cannot start a second booking at
    // once.
    delay(1500)
    isBookingInProgress = false
}
