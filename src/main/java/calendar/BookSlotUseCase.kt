/*
 * Books time slots on a date through the calendar repository and maps the outcome to a BookResult.
 */
package calendar

import app.booking.TimeSlot
import app.di.Result
import app.dispatchers.AppDispatchers
import java.time.LocalDate
import net.zennorel.data.source.repositories.CalendarRepository

class BookSlotUseCase(
    private val calendarRepository: CalendarRepository,
    val schedulerProvider: AppDispatchers
) {

    /**
     * Any Success becomes BookUnavailableResult.Instance and its payload is dropped; a Failure is
     * returned unchanged.
     */
    suspend fun bookNowSlots(
        sessionId: String?,
        slots: List<TimeSlot>,
        date: LocalDate
    ): Result<BookResult> =
        when (val result = calendarRepository.bookSlots(sessionId, date, slots)) {
            is Result.Success -> Result.Success(BookUnavailableResult.Instance)
            is Result.Failure -> result
        }


}
