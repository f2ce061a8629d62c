/*
 * Fetches the active session from the calendar repository and returns that result unchanged.
 */
package calendar

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.CalendarRepository

class GetActiveSessionUseCase(
    private val calendarRepository: CalendarRepository,
    private val schedulerProvider: AppDispatchers
) {
    suspend fun getActiveSession() = calendarRepository.getActiveSession()
}
