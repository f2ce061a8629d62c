/*
 * Declares the booking calendar contract for the app. Every operation suspends and wraps its
 * outcome in a Resource, so callers handle success and failure the same way. It covers reading
 * month slot grids, sessions and the session balance, and changing state by booking, cancelling or
 * saving the timezone.
 */
package net.zennorel.data.source.repositories

import app.booking.ActiveSession
import app.booking.OccupiedSlot
import app.booking.SessionCount
import app.booking.TimeSlot
import app.booking.TimeSlotsMonth
import java.time.LocalDate
import java.time.LocalDateTime
import app.di.Result as Resource

interface CalendarRepository {

    suspend fun getMonthCalendarDefault(): Resource<TimeSlotsMonth>

    suspend fun getActiveSession(): Resource<ActiveSession>

    suspend fun saveTimezone(): Resource<Unit>
    suspend fun getBalance(): Resource<SessionCount>

    suspend fun getNextSession(): Resource<OccupiedSlot>

    suspend fun getMonthCalendar(therapistUuid: String?): Resource<TimeSlotsMonth>

    suspend fun getAvailableInterval(
        time: LocalDateTime?,
        therapistUuid: String
    ): Resource<Int>

    suspend fun bookSlots(
        therapistUuid: String?,
        date: LocalDate,
        slots: List<TimeSlot>
    ): Resource<Unit>

    /**
     * Cancelling returns a month of time slots rather than Unit, so the caller gets calendar data
     * back from the same call.
     */
    suspend fun cancelSlot(therapistUuid: String, slotUuid: String): Resource<TimeSlotsMonth>
}
