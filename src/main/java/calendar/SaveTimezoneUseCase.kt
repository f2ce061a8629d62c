/*
 * Asks the calendar repository to save the timezone; no timezone is passed in, and its result is
 * returned as is.
 */
package calendar

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.CalendarRepository

class SaveTimezoneUseCase(
    private val calendarRepository: CalendarRepository,
    private val schedulerProvider: AppDispatchers
) {

    suspend fun saveTimezone() =
        calendarRepository.saveTimezone()
}
