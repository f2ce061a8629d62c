/*
 * Holds the views of one day cell and passes a tap on the cell to the fragment's onDayClicked with
 * the last bound day.
 */
package garrodex.calendar

import android.view.View
import android.widget.TextView
import com.kizitonwose.calendar.core.WeekDay
import com.kizitonwose.calendar.view.ViewContainer
import net.zennorel.R

class CalendarDayViewHolder(
    fragment: GarrodexFragment,
    view: View
) : ViewContainer(view) {

    /**
     * The binder sets this on each bind; a tap before the first bind would throw.
     */
    lateinit var day: WeekDay
    val selectionView = view.findViewById<View>(R.id.selectionView)
    val dayNumberText: TextView = view.findViewById(R.id.dayNumberText)
    val dayOfWeekText: TextView = view.findViewById(R.id.dayOfWeekText)
    val eventCountText: TextView  = view.findViewById(R.id.eventCountText)

    init {
        view.setOnClickListener {
            fragment.onDayClicked(day)
        }
    }
}
