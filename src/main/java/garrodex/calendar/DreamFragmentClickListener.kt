/*
 * Handles clicks by action code: 0 leaves week mode, registers a SheetExpandListener and expands
 * the bottom sheet; any other code scrolls the monthly calendar one month past its first visible
 * month.
 */
package garrodex.calendar

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class DreamFragmentClickListener(
    private val fragment: DreamCalendarFragment,

    private val action: Int
): View.OnClickListener{

    override fun onClick(v: View?) {
        when(action){
            0 -> {
                fragment.isWeekMode = false
                fragment.bottomSheetBehavior.addBottomSheetCallback(SheetExpandListener(fragment))
                fragment.bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else -> fragment.calendar.findFirstVisibleMonth()?.let {
                fragment.calendar.smoothScrollToMonth(it.yearMonth.plusMonths(1))
            }
        }

    }
}
