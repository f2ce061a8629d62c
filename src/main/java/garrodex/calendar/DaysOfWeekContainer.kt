/*
 * View container for the weekday header row; it looks up daysOfWeekLayout once, when the header
 * view is created, for DaysOfWeekBinder to use.
 */
package garrodex.calendar

import net.zennorel.R
import android.view.View
import android.widget.LinearLayout
import com.kizitonwose.calendar.view.ViewContainer

class DaysOfWeekContainer(view: View) : ViewContainer(view) {
    val daysOfWeekLayout: LinearLayout = view.findViewById(R.id.daysOfWeekLayout)
}
