/*
 * Month header binder that fills the weekday label row. Each bind shows the row outside week mode
 * and hides it in week mode. On the first bind of a container it writes the first letter of each
 * DayOfWeek name into the row's text views, in order.
 */
package garrodex.calendar

import android.view.View
import androidx.core.view.children
import androidx.core.view.isVisible
import com.kizitonwose.calendar.core.CalendarMonth
import com.kizitonwose.calendar.view.MonthHeaderFooterBinder
import java.time.DayOfWeek

class DaysOfWeekBinder(
    private val fragment: DreamCalendarFragment
) : MonthHeaderFooterBinder<DaysOfWeekContainer> {
    override fun create(view: View) = DaysOfWeekContainer(view)

    override fun bind(container: DaysOfWeekContainer, month: CalendarMonth) {
        val layout = container.daysOfWeekLayout
        layout.isVisible = !fragment.isWeekMode
        // The tag marks a row as already labelled; visibility is set before this check, so later
        // binds still toggle it but never relabel.
        if (layout.tag != null) return
        layout.tag = month.yearMonth
        // Labels start at MONDAY, so the first child shows "M"; the row must have at most seven
        // children, since the index runs into DayOfWeek.values().
        layout.children.map(TextViewCaster.TO_TEXT_VIEW).forEachIndexed { index, textView ->
            textView.text = DayOfWeek.values()[index]
                .name
                .first()
                .toString()
        }
    }
}
