/*
 * Looks up the maximum slot count for a chosen time slot and posts it, or posts the failure's
 * message if it has one.
 */
package app.booking.sheet

import app.booking.TimeSlot
import app.di.Result
import app.util.Event
import java.time.LocalDate
import java.time.LocalDateTime

suspend fun BookingViewModel.getAvailableIntervalForTime(timeSlot: TimeSlot, bookingDate: LocalDate) {
    val dateTime = if (timeSlot.now) null else LocalDateTime.of(bookingDate, timeSlot.startTime)
    // A "now" slot sends a null start time. bookingId must be set before this is called, because
    // `!!` throws when it is null.
    when (val result = intervalRepositoryHolder.getAvailableIntervalForTime(dateTime, bookingId!!)) {
        is Result.Success -> maxSlotCount.postValue(result.data)
        is Result.Failure -> result.error.message?.let { message ->
            errorMessage.postValue(Event(message))
        }
    }
}
