/*
 * Fetches the next session slot from CalendarRepository on the io dispatcher; loadNextSession
 * treats any failure as no next session.
 */
package app.chat3

import app.booking.OccupiedSlot
import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.CalendarRepository

class GetNextSessionUseCase(
    private val calendarRepository: CalendarRepository,
    private val appDispatchers: AppDispatchers
) {
    suspend operator fun invoke(): Result<OccupiedSlot> = withContext(appDispatchers.io()) {
        calendarRepository.getNextSession()
    }
}
