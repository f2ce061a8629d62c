/*
 * Shows the no-bookings-left notice on the sheet through MessageUtils, ignoring its Unit argument,
 * as a (Unit) -> Unit callback.
 */
package app.booking.sheet

import extensions.MessageUtils
import net.zennorel.R

class ShowMessageAction(
    val fragment: BookingSlotSheet
) : Function1<Unit, Unit> {
    override fun invoke(it: Unit) {
        val string = fragment.getString(R.string.notice_no_bookings_left)        
        MessageUtils.showMessage(fragment, string)
    }
}
