/*
 * Forwards its Float argument to the navigator's price dialog.
 */
package app.booking.sheet

class NavigatorFloatAction(val owner: BookingSlotSheet) : Function1<Float, Unit> {
    override fun invoke(value: Float) {
        owner.navigator.showPriceDialog(value)
    }
}
