package garrodex.calendar

import android.view.View
import androidx.constraintlayout.widget.Barrier

/** Sets the bottom sheet's peek height to the space below the barrier plus the
 *  given view's height, and pads the bottom of the list by the same amount. */
class BottomSheetLayoutListener(
    private val fragment: DreamCalendarFragment,
    private val barrier: Barrier,
    private val valenceArousalLayout: View
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Screen height minus barrier bottom plus the view's height, e.g. 2000 - 1500 + 120 = 620
        // px peek.
        val displayHeight =
            (fragment.resources.displayMetrics.heightPixels - barrier.bottom) +
                valenceArousalLayout.measuredHeight
        fragment.bottomSheetBehavior.peekHeight = displayHeight
        // Bottom padding equals the peek height so the last items can scroll above the collapsed
        // sheet.
        fragment.recyclerDreams.setPadding(
            fragment.recyclerDreams.paddingLeft,
            fragment.recyclerDreams.paddingTop,
            fragment.recyclerDreams.paddingRight,
            displayHeight
        )
    }
}
