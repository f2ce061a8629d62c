/*
 * Pairs a calendar date with the chip views shown as its bookable slots.
 */
package app.booking.sheet

import com.google.android.material.chip.Chip
import java.time.LocalDate

data class BookingDay(val date: LocalDate, val slots: List<Chip>)
