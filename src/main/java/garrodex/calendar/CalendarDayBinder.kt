/*
 * Styles each day cell of a week calendar: the day number, the weekday initial, a dot marker for
 * days with dreams and a range background for a selected range day. The library calls create for
 * each container and bind whenever a container shows a date. bind reads the fragment's
 * dayWithDream counts and selectedDate on every call, so cells change only when they are bound
 * again.
 */
package garrodex.calendar

import android.graphics.Color
import android.view.View
import android.graphics.drawable.Drawable
import com.kizitonwose.calendar.core.WeekDay
import com.kizitonwose.calendar.core.WeekDayPosition
import com.kizitonwose.calendar.view.WeekDayBinder
import java.time.LocalDate

class CalendarDayBinder(
    private val fragment: GarrodexFragment,
    private val rangeBackground: Drawable,
    private val selectedTextColor: Int,
    private val dayTextColor: Int,
    private val otherTextColor: Int,
    private val rangeTextColor: Int
) : WeekDayBinder<CalendarDayViewHolder> {

    override fun create(view: View) =
        CalendarDayViewHolder(fragment, view)

    override fun bind(container: CalendarDayViewHolder, data: WeekDay) {
        container.day = data
        val date = data.date
        container.dayNumberText.text = date.dayOfMonth.toString()
        // The weekday initial is the first letter of the enum name, so MONDAY shows "M".
        container.dayOfWeekText.text = date.dayOfWeek.name.first().toString()
        container.dayOfWeekText.visibility = View.VISIBLE
        val dreamCount = fragment.dayWithDream[date] ?: 0

        with(container.eventCountText) {
            if (dreamCount > 0) {
                visibility = View.VISIBLE
                // One dream shows one dot, and two or more show two dots, whatever the count.
                text = if (dreamCount > 1) "••" else "•"
            } else {
                // INVISIBLE rather than GONE keeps the marker's space, so day numbers stay aligned
                // whether or not a day has dreams.
                visibility = View.INVISIBLE
            }
        }
        // Only a selected date in the RangeDate position gets the range background and the
        // selected colors; a selected date in any other position is styled like an unselected one.
        // Each branch sets the background and every text color, since a container keeps whatever
        // an earlier day left on it.
        if (date == fragment.selectedDate) {
            when (data.position) {
                WeekDayPosition.RangeDate -> {
                    container.dayNumberText.setTextColor(Color.WHITE)
                    container.selectionView.background = rangeBackground
                    with (container.eventCountText) {
                        setTextColor(selectedTextColor)
                    }
                    container.dayOfWeekText.setTextColor(selectedTextColor)
                }
                else -> {
                    with (container.eventCountText) {
                        setTextColor(dayTextColor)
                    }
                    container.selectionView.background = null
                    container.dayOfWeekText.setTextColor(otherTextColor)
                    if (date == LocalDate.now()) {
                        container.dayNumberText.setTextColor(dayTextColor)
                    } else if (data.position == WeekDayPosition.RangeDate) {
                        container.dayNumberText.setTextColor(rangeTextColor)
                    } else {
                        container.dayNumberText.setTextColor(otherTextColor)
                    }
                }
            }
        } else {
            with (container.eventCountText) {
                setTextColor(dayTextColor)
            }
            container.selectionView.background = null
            container.dayOfWeekText.setTextColor(otherTextColor)
            // Today's date takes dayTextColor ahead of the range color.
            if (date == LocalDate.now()) {
                container.dayNumberText.setTextColor(dayTextColor)
            } else if (data.position == WeekDayPosition.RangeDate) {
                container.dayNumberText.setTextColor(rangeTextColor)
            } else {
                container.dayNumberText.setTextColor(otherTextColor)
            }
        }
    }

}
