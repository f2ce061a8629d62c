/*
 * Redraws a TextView each animation frame as the base text followed by a dot count from the
 * animator, padded with spaces to a fixed width.
 */
package garrodex.calendar

import android.animation.ValueAnimator
import android.widget.TextView

/**
 * Updates the TextView content during the loading animation
 */
class LoadingDotsUpdateListener(
    private val spannedText: StringBuilder,
    private val text: CharSequence,
    private val textView: TextView
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val dotCount = animation.animatedValue as Int

        // Rebuilds the shared builder from scratch. With dotCount 2 and text "Loading" the result
        // is "Loading.. ", so values 0 to 3 all give the same length.
        spannedText.setLength(0)
        repeat(dotCount) {
            spannedText.append(".")
        }
        repeat(3 - dotCount) {
            spannedText.append(" ")
        }
        spannedText.insert(0, text)
        textView.text = spannedText
    }
}
