/*
 * Reserves the chosen time slots on the remote service, starting from the first slot on the
 * selected date, with the stored token.
 */
package net.zennorel.data.source.repositories

import app.booking.TimeSlot
import app.timeslot.OccupyNowTimeSlotRequest
import java.time.LocalDate
import kotlin.jvm.internal.Ref

class OccupyNowTimeSlotLambda(
    private val repository: CalendarRepositoryImpl,
    private val therapistUuid: Ref.ObjectRef<String>,
    private val slots: List<TimeSlot>,
    private val selectedDate: LocalDate
) {
    /**
     * therapistUuid is read from the Ref at call time, so later updates to it are used. An empty
     * slots list makes first() throw NoSuchElementException.
     */
    suspend operator fun invoke() = repository.remoteDataSource.occupyNowTimeSlot(
        repository.localDataSource.getToken()!!,
        OccupyNowTimeSlotRequest(
            profileUuid = therapistUuid.element,
            count = slots.size,
            dateTime = repository.formatSlotTime(slots.first(), selectedDate)
        )
    )
}
