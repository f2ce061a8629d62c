/*
 * Checks BookingViewModel.slotMinutes on a plain slot and on one that ends after midnight, where
 * 23:30 to 00:30 must count as 60 minutes, not a negative span.
 */
package app.booking.sheet

import app.booking.TimeSlot
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalTime

class BookingViewModelTest {

    private fun slot(start: String, end: String) =
        TimeSlot("slot", LocalTime.parse(start), LocalTime.parse(end), isOccupied = false)

    @Test
    fun slotLengthCountsAcrossMidnight() {
        assertEquals(30, BookingViewModel.slotMinutes(slot("10:00", "10:30")))
        assertEquals(60, BookingViewModel.slotMinutes(slot("23:30", "00:30")))
    }
}
