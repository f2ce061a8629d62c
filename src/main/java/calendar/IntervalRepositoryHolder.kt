/*
 * Looks up available intervals for a timestamp and user by delegating to the calendar repository.
 */
package calendar

import app.dispatchers.AppDispatchers
import java.time.LocalDateTime
import net.zennorel.data.source.repositories.CalendarRepository

class IntervalRepositoryHolder(
    private val calendarRepository: CalendarRepository,
    private val schedulerProvider: AppDispatchers
) {

    /**
     * A null timeStamp is forwarded as is.
     */
    suspend fun getAvailableIntervalForTime(timeStamp: LocalDateTime?, userId: String) =
        calendarRepository.getAvailableInterval(timeStamp, userId)
}
