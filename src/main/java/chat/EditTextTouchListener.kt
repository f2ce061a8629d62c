/*
 * Each touch asks the parent chain not to intercept, and lifting the finger releases that hold.
 * Returning false lets the view handle the touch itself.
 */
package chat

import android.view.MotionEvent
import android.view.View

/**
 * Lets a multi-line text field inside a bottom sheet scroll its own text: while a finger is down
 * on it, the sheet is kept from taking the drag.
 */
class EditTextTouchListener : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        view.parent.requestDisallowInterceptTouchEvent(true)
        // The mask strips the pointer index bits, so a multi-touch up event still compares equal
        // to ACTION_UP.
        if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
            view.parent.requestDisallowInterceptTouchEvent(false)
        }
        return false
    }
}
