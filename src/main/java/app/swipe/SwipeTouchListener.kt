/*
 * Checks each touch on a row: on lift or cancel, if the owner's view has moved past the swipe
 * threshold, it passes the row's adapter position to the owner's swipe callback.
 */
package app.swipe

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SwipeTouchListener(
    val owner: ButtonTextState,
    val viewHolder: RecyclerView.ViewHolder
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {

        owner.isReleased = (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP)
        if (owner.isReleased) {
            // The absolute value lets a swipe in either direction count.
            val translationX = Math.abs(owner.view.translationX)

            // Swiped far enough on release: reply to the message at this position
            if (translationX >= owner.swipeThreshold.value.toInt()) {
                val pos = viewHolder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    owner.onSwipe(pos)
                }
            }
        }
        // Returning false leaves the event unconsumed for the view's other handlers.
        return false
    }
}
