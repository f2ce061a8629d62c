/*
 * On each scroll, sets the fragment's month header from the visible days, picking the month that
 * covers more of them when they cross a month boundary.
 */
package garrodex.calendar

import androidx.recyclerview.widget.RecyclerView
import java.time.temporal.ChronoUnit.DAYS

class CalendarScrollListener2(private val fragment: GarrodexFragment) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Returns without updating if either end of the visible range can't be found.
        val firstVisibleDate = fragment.calendar.findFirstVisibleDay()?.date ?: return
        val lastVisibleDate = fragment.calendar.findLastVisibleDay()?.date ?: return
        var visibleDate = firstVisibleDate
        // When the visible week spans two months, show the one with more visible days
        if (firstVisibleDate.month != lastVisibleDate.month) {
            val firstDate = firstVisibleDate
            val lastDayInMonth = firstDate.withDayOfMonth(firstDate.month.length(firstDate.isLeapYear))
            val firstDateDiff = DAYS.between(firstDate, lastDayInMonth)
            val secondDate = lastVisibleDate
            val firstDayInMonth = secondDate.withDayOfMonth(1)
            val secondDateDiff = DAYS.between(firstDayInMonth, secondDate)
            // Each difference is one less than its day count, so comparing them still compares the
            // day counts. For example, Jan 29 to Feb 4 gives 2 against 3, so February wins; ties
            // also go to the later month.
            if (firstDateDiff <= secondDateDiff) {
                visibleDate = lastVisibleDate
            }
        }
        fragment.setDateText(GarrodexFragment.MONTH_FORMATTER.format(visibleDate))
    }

}
