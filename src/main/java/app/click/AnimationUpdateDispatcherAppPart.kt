/*
 * Drives the calendar height of a DreamCalendarFragment from a ValueAnimator: each frame writes
 * the animated Int as the height and relayouts the calendar's children.
 */
package app.click

import android.animation.ValueAnimator
import android.view.ViewGroup
import androidx.core.view.children
import garrodex.calendar.DreamCalendarFragment

/**
 * The app's kind of the merged animation listener; the original AnimationUpdateDispatcher.kt stays
 * left out (its other kinds are library internals).
 */
class AnimationUpdateDispatcher(val handler: Int, val target: Any) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        // Every handler value takes the single else branch, so target must be a
        // DreamCalendarFragment and animatedValue an Int, or the casts throw.
        when (this.handler) {
            else -> {
                val fragment = this.target as DreamCalendarFragment
                val layoutParams = fragment.calendar.layoutParams as ViewGroup.LayoutParams
                // Reassigning the params below is what triggers the new height to apply; editing
                // the height field alone does not relayout.
                layoutParams.height = animator.animatedValue as Int
                fragment.calendar.layoutParams = layoutParams
                // Children are asked to relayout too, so they follow the animated calendar height.
                for (view in fragment.calendar.children) {
                    view.requestLayout()
                }
            }
        }
    }
}
