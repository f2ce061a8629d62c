/*
 * Displays the error_booking string as a message over the booking sheet fragment.
 */
package app.booking.sheet

import extensions.MessageUtils
import net.zennorel.R

class ShowWarningAction(val fragment: BookingSlotSheet) : Function1<Unit, Unit> {
    override fun invoke(value: Unit) {
        MessageUtils.showMessage(fragment, fragment.getString(R.string.error_booking))
    }
}
