/*
 * Suspending pass-throughs to the calendar repository. One month calendar call takes an optional
 * sessions owner id and the other takes none. Both return the repository's result unchanged.
 */
package calendar

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.CalendarRepository

class CalendarUseCase(
    private val calendarRepository: CalendarRepository,
    private val schedulerProvider: AppDispatchers
) {

    /**
     * Takes no owner id, unlike getMonthCalendar.
     */
    suspend fun getMonthCalendarDefault() =
        calendarRepository.getMonthCalendarDefault()

    /**
     * Loads the calendar for the given sessions owner.
     */
    suspend fun getMonthCalendar(sessionsOwnerId: String?) =
        calendarRepository.getMonthCalendar(sessionsOwnerId)
}
