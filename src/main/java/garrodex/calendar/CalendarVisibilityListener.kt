/*
 * Animator listener that acts only when an animation starts: outside week mode it hides the weekly
 * calendar and shows the month calendar before the animation runs. The other callbacks do nothing.
 */
package garrodex.calendar

import android.animation.Animator
import android.view.View

class CalendarVisibilityListener(
    private val fragment: DreamCalendarFragment
) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) { /* no-op */
    }

    override fun onAnimationEnd(animation: Animator) { /* no-op */
    }

    override fun onAnimationRepeat(animation: Animator) { /* no-op */
    }

    override fun onAnimationStart(animation: Animator) {
        // In week mode nothing is switched here, so both views keep their current visibility.
        if (!fragment.isWeekMode) {
            fragment.calendarWeekly.visibility = View.GONE
            fragment.calendar.visibility = View.VISIBLE
        }
    }
}
