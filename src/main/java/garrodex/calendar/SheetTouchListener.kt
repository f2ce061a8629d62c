/*
 * Links vertical drags to the bottom sheet's state. On a move event it compares the current y with
 * the last historical y: a downward drag while the list is at its top collapses an expanded sheet,
 * and an upward drag expands a collapsed sheet.
 */
package garrodex.calendar

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior

class SheetTouchListener(
    private val recyclerView: RecyclerView,
    private val fragment: DreamCalendarFragment,
    private val expandedLayout: View
): View.OnTouchListener{
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Needs at least one historical sample to compare against.
        if (event?.action == MotionEvent.ACTION_MOVE && event.historySize > 0) {
            if (event.getHistoricalY(event.historySize - 1) < event.y) {
                if (!recyclerView.canScrollVertically(-1) && fragment.bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    expandedLayout.isNestedScrollingEnabled = false
                    fragment.bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    // Consuming the event stops the list from scrolling it; every other path
                    // returns false.
                    return true
                }
            } else if (event.getHistoricalY(event.historySize - 1) > event.y) {
                if (fragment.bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    fragment.bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
        return false
    }
}
