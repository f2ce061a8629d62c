/*
 * Dismisses the owner's stored dialog, if any, then calls dismissSheet.
 */
package app.booking.sheet

class DismissSheetAction(val owner: BookingSlotSheet) : Function1<Unit, Unit> {
    override fun invoke(value: Unit) {
        owner.sheetDialog?.dismiss()
        owner.dismissSheet()
    }
}
