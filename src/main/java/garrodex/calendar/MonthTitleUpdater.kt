/*
 * Month scroll callback that formats the newly shown month's YearMonth with MONTH_FORMAT and sets
 * the result as the fragment's title.
 */
package garrodex.calendar

import com.kizitonwose.calendar.core.CalendarMonth

class MonthTitleUpdater(
    private val fragment: DreamCalendarFragment
) : (CalendarMonth) -> Unit {
    override fun invoke(month: CalendarMonth) {
        fragment.setTitleMonth(DreamCalendarFragment.MONTH_FORMAT.format(month.yearMonth))
    }
}
