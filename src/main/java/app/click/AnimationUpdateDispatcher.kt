/*
 * Drives three kinds of animation through one listener. The integer handler picks the branch, and
 * target must be the type that branch casts to, or the cast throws. Handlers 0 and 1 need a
 * Float-valued animator, and every other handler needs an Int-valued one.
 */
package app.click

import android.animation.ValueAnimator
import android.view.ViewGroup
import androidx.core.view.children
import app.toolbar.ToolbarAnimView
import garrodex.calendar.DreamCalendarFragment

/** Shared animation listener; [handler] selects which view is updated from [target]. */
class AnimationUpdateDispatcher(val handler: Int, val target: Any) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (this.handler) {
            0 -> (this.target as ExpandController).setProgress(animator.animatedValue as Float)
            1 -> {
                val animView = this.target as ToolbarAnimView
                val alpha = animator.animatedValue as Float
                // Scales the 0–1 fraction to the 0–255 drawable alpha range; 0.5 gives 127.5,
                // which truncates to 127.
                animView.backgroundDrawable.setAlpha((255.0f * alpha).toInt())
                animView.fadeFraction = alpha
            }
            else -> {
                val fragment = this.target as DreamCalendarFragment
                val layoutParams = fragment.calendar.layoutParams as ViewGroup.LayoutParams
                layoutParams.height = animator.animatedValue as Int
                // Assigning the params back is what makes the new height take effect; each child
                // is then asked to lay out again as well.
                fragment.calendar.layoutParams = layoutParams
                for (view in fragment.calendar.children) {
                    view.requestLayout()
                }
            }
        }
    }
}
