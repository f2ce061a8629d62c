/*
 * A Runnable that appends a page of booking days to the sheet's adapter and marks page loading as
 * finished. When selectFirst is 0, it also shows the summary for the first checked slot of the
 * first day.
 */
package app.booking.sheet

import app.booking.DayInfo
import java.time.LocalDate

internal class DayInsertTask(
    private val calendarFragment: BookingSlotSheet,
    private val days: List<BookingDay>,
    private val selectFirst: Int,
    private val dayInfoList: List<Pair<LocalDate, DayInfo>>
) : Runnable {
    override fun run() {
        // When the fragment is detached, nothing runs, so loadingPage keeps its current value.
        if (calendarFragment.isAdded) {
            val adapter: SlotAdapter = calendarFragment.adapter
            val oldSize: Int = adapter.items.size
            adapter.items.addAll(days)
            // oldSize is read before addAll, so only the new range is announced; for example, 10
            // existing items plus 5 days inserts positions 10 to 14.
            adapter.notifyItemRangeInserted(oldSize, days.size)
            calendarFragment.loadingPage = false

            if (selectFirst == 0) {
                // first() requires dayInfoList to be non-empty whenever selectFirst is 0.
                val firstDay = dayInfoList.first()

                firstDay.second.singleSlots.firstOrNull { it.isChecked }?.let { slot ->
                    calendarFragment.updateSummary(firstDay.first, slot)
                }
            }
        }
    }
}
