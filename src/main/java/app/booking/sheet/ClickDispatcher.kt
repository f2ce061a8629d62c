/*
 * Routes a click to the booking sheet: action 0 dismisses the sheet, and any other value adds a
 * slot after the last one.
 */
package app.booking.sheet

import android.view.View

class ClickDispatcher(private val fragment: BookingSlotSheet, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> fragment.dismissSheet()
            else -> fragment.addSlotAfterLast()
        }
    }
}
