/*
 * Books or extends a session from the sheet's current choice, stopping early when no date is set
 * or no slot is selected.
 */
package app.booking.sheet

class SubmitSelectionAction(val owner: BookingSlotSheet) : Function1<Unit, Unit> {
    override fun invoke(value: Unit) {
        val date = owner.selectedDate ?: return
        val selected = owner.selectedSlots
        if (selected.isEmpty()) return

        // Extending takes only the selected slots; a new booking also takes the date.
        if (owner.extendingSession) {
            owner.viewModel.extendSession(selected)
        } else {
            owner.viewModel.bookSession(date, selected)
        }
    }
}
