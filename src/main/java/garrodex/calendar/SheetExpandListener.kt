/*
 * Listens to the bottom sheet and, on its first collapse after registration, unregisters itself,
 * passes the collapsed state to the fragment's title handling and then starts the calendar mode
 * animation. Slide events are ignored.
 */
package garrodex.calendar

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Registered when the sheet is expanded out of week mode: once the sheet collapses again, the
 * month calendar unfolds.
 */
class SheetExpandListener(private val fragment: DreamCalendarFragment) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            fragment.bottomSheetBehavior.removeBottomSheetCallback(this)
            fragment.updateTitleVisibility(newState)
            fragment.animateCalendarMode()
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}
