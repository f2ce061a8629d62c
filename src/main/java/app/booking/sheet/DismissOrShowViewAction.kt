/*
 * In SHEET display mode, dismisses the booking sheet; otherwise shows target, if not null.
 */
package app.booking.sheet

import android.view.View

class DismissOrShowViewAction(
    val owner: BookingSlotSheet,
    val target: View?
) : Function1<Unit, Unit> {
    override fun invoke(value: Unit) {
        if (owner.viewType == DisplayMode.SHEET) {
            owner.dismissSheet()
        } else {
            target?.visibility = View.VISIBLE
        }
    }
}
