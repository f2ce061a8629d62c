/*
 * Week-strip day binder that, like the month binder, delegates to bindDay. Here validity depends
 * on whether the day lies inside the calendar's range, and the holder keeps that flag as
 * isRangeDate. The secondary text view is passed as textPeriod, and the dream dot drawable is
 * used.
 */
package garrodex.calendar

import android.view.View
import com.kizitonwose.calendar.core.WeekDay
import com.kizitonwose.calendar.core.WeekDayPosition
import com.kizitonwose.calendar.view.WeekDayBinder

class DreamWeekDayBinder(
    private val fragment: DreamCalendarFragment
) : WeekDayBinder<DreamCalendarFragment.WeekDayViewHolder> {
    override fun create(view: View) = DreamCalendarFragment.WeekDayViewHolder(view, fragment)

    override fun bind(container: DreamCalendarFragment.WeekDayViewHolder, data: WeekDay) {
        container.date = data.date
        // RangeDate covers days inside the configured start and end range; days outside it are
        // InDate or OutDate and are bound as invalid.
        val isValidDay = data.position == WeekDayPosition.RangeDate
        container.isRangeDate = isValidDay

        fragment.bindDay(
            day = data.date,
            isValidDay = isValidDay,
            textDay = container.textDayOfMonth,
            textPeriod = container.textSecondary,
            textCount = container.textCount,
            layoutDay = container.layoutDay,
            drawable = fragment.dreamDotDrawable.value
        )
    }
}
