/*
 * Cancels a booked session by delegating to the calendar repository.
 */
package calendar

import app.booking.OccupiedSlot
import net.zennorel.data.source.repositories.CalendarRepository
import app.dispatchers.AppDispatchers

class CancelSlotUseCase(
    private val calendarRepository: CalendarRepository,
    private val schedulerProvider: AppDispatchers
) {
    /**
     * The repository receives sessionIdToCancel first and the slot's uuid second.
     */
    suspend fun cancelSlot(session: OccupiedSlot, sessionIdToCancel: String) =
        calendarRepository.cancelSlot(sessionIdToCancel, session.uuid)
}
