/*
 * Finishes a calendar mode switch when its animation ends. In week mode it shows the weekly
 * calendar and hides the monthly one; otherwise it lets the monthly calendar wrap its content.
 * Both calendars then scroll to the selected date, and week mode clears the view model's selected
 * date while month mode refreshes the dreams.
 */
package garrodex.calendar

import android.animation.Animator
import android.view.View
import android.view.ViewGroup

class CalendarAnimatorListener(private val fragment: DreamCalendarFragment): Animator.AnimatorListener{
    override fun onAnimationEnd(animator: Animator) {
        if (fragment.isWeekMode) {
            fragment.calendarWeekly.visibility = View.VISIBLE
            fragment.calendar.visibility = View.GONE
        } else {
            fragment.calendar.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Reassigning the params makes the view apply the changed height.
            fragment.calendar.layoutParams = fragment.calendar.layoutParams
        }
        fragment.calendar.scrollToDate(fragment.selectedDate)
        fragment.calendarWeekly.scrollToDate(fragment.selectedDate)
        if (fragment.isWeekMode) {
            fragment.viewModel.selectedDate.value = null
        } else {
            fragment.refreshDreamsForDate()
        }
    }

    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }
}
