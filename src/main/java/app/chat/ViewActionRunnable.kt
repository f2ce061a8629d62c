package app.chat

import android.view.View
import app.purchases.ErrorHandler
import app.purchases.PaymentState
import net.zennorel.R
import net.zennorel.ui.chat.TypingView
import net.zennorel.ui.coupons.CouponView
import net.zennorel.ui.view.ExpandableTextView

/**
 * A generic [Runnable] that handles different actions based on [actionType].
 *
 * @param actionType The type of action to perform
 * @param target The object on which the action is performed
 */
class ViewActionRunnable(
    val actionType: Int,
    val target: Any
) : Runnable {

    /**
     * actionType fixes how target is cast, so a mismatched pair throws ClassCastException when the
     * runnable runs.
     */
    override fun run() {
        when (actionType) {
            // Case 0: Hide typing view
            0 -> (target as TypingView).visibility = View.GONE

            // Case 1: Release the pressed state of the CouponView
            1 -> {
                (target as CouponView).isPressed = false
            }

            // Case 2: Set SERVER_ERROR state
            2 -> (target as ErrorHandler).setErrorState(PaymentState.SERVER_ERROR)

            // Case default (3): ExpandableTextView - Show "read more" only when the text is too long
            else -> {
                val view = target as ExpandableTextView
                // lineCount is only valid after layout, which is why this runs as a posted
                // runnable. The text counts as expandable only when it has more lines than the
                // integer resource allows; equal to the limit is not enough.
                val isExpandable = view.contentTextView!!.lineCount > view.resources.getInteger(R.integer.profile_desc_max_collapsed_lines)
                view.isExpandable = isExpandable
                if (isExpandable) {
                    view.readMore.visibility = View.VISIBLE
                } else {
                    view.readMore.visibility = View.GONE
                }
            }
        }
    }
}
