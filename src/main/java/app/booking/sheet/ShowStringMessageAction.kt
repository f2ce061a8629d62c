/*
 * Shows its argument as a message; the value must be a String.
 */
package app.booking.sheet

import extensions.MessageUtils

class ShowStringMessageAction(val owner: BookingSlotSheet) : Function1<Any, Unit> {
    override fun invoke(value: Any) {
        MessageUtils.showMessage(owner, value as String)
    }
}
