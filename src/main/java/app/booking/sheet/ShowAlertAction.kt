package app.booking.sheet

import extensions.MessageUtils

class ShowAlertAction(val fragment: BookingSlotSheet) : Function1<Unit, Unit> {
    override fun invoke(value: Unit) {
        // Shows a fixed string resource as a message.
        MessageUtils.showMessage(fragment, fragment.getString(2131951716))
    }
}
