/*
 * Month-grid day binder: it creates a DayViewHolder for each cell and stores the day's date and
 * position in the holder. Drawing is left to the fragment's bindDay, which receives the
 * selected-background drawable and no period text view.
 */
package garrodex.calendar

import android.view.View
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.view.MonthDayBinder

class DreamMonthDayBinder(
    private val fragment: DreamCalendarFragment
) : MonthDayBinder<DreamCalendarFragment.DayViewHolder> {
    override fun create(view: View) = DreamCalendarFragment.DayViewHolder(view, fragment)

    override fun bind(container: DreamCalendarFragment.DayViewHolder, day: CalendarDay) {
        container.date = day.date
        container.position = day.position
        // Only days of the displayed month count as valid; in-dates and out-dates from the
        // neighbouring months are passed as invalid.
        val isValidDay = container.position == DayPosition.MonthDate
        val drawable = fragment.selectedBackgroundDrawable.value
        // textPeriod is null because the month cell has no secondary text to fill.
        fragment.bindDay(
            day = day.date,
            isValidDay = isValidDay,
            textDay = container.textDayOfMonth,
            textPeriod = null,
            textCount = container.textCount,
            layoutDay = container.layoutDay,
            drawable = drawable
        )
    }
}
