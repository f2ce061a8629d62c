/*
 * Keeps the month title in step with the weekly calendar as it scrolls. On each scroll event it
 * reads the first and last visible days from fragment.calendarWeekly and picks one of them. It
 * then formats that day with DreamCalendarFragment.MONTH_FORMAT and passes it to setTitleMonth.
 */
package garrodex.calendar

import androidx.recyclerview.widget.RecyclerView
import java.time.temporal.ChronoUnit

class CalendarScrollListener(
    private val fragment: DreamCalendarFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val list = fragment.calendarWeekly
        // If either end of the visible range cannot be found, the method returns and the title
        // keeps its previous text.
        val firstDate = list.findFirstVisibleDay() ?: return
        val firstDay = firstDate.date
        val lastDate = list.findLastVisibleDay() ?: return
        val lastDay = lastDate.date
        // When the visible week spans two months, the title follows the month with more visible days
        val diffStart = if (firstDay.monthValue != lastDay.monthValue) {
            // Both counts are one less than the visible days in their month, so comparing them
            // gives the same result as comparing visible days; for Jan 29 to Feb 4 this gives 2 to
            // 3.
            ChronoUnit.DAYS.between(
                firstDay,
                firstDay.withDayOfMonth(firstDay.month.length(firstDay.isLeapYear))
            ) to ChronoUnit.DAYS.between(
                lastDay.withDayOfMonth(1),
                lastDay
            )
        } else {
            null
        }

        val dateToDisplay = when {
            // On a tie, lastDay's month wins; Jan 29 to Feb 4 gives 2 <= 3, so February is shown,
            // while Jan 28 to Feb 3 gives 3 > 2 and shows January.
            diffStart != null && diffStart.first <= diffStart.second -> lastDay
            else -> firstDay
        }
        fragment.setTitleMonth(DreamCalendarFragment.MONTH_FORMAT.format(dateToDisplay))
    }
}
