/*
 * Reacts to the booking sheet's dialog closing: the overlay is always hidden, and reloadOnDismiss
 * picks between resetting the selection and relaunching work. Without reload, each checked chip is
 * unchecked and, when mapped to a slot that is not isNow, gets regularSlotBackground back;
 * selectedSlots is emptied, the adapter's selection callback cleared, its items refilled from
 * daySlots, and sheetDialog set to null. With reload, BookLayoutWhenStartedLambda runs in a
 * coroutine on the view lifecycle scope.
 */
package app.booking.sheet

import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class OverlayDismissListener(
    val owner: BookingSlotSheet,
    val reloadOnDismiss: Boolean
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        owner.overlay.visibility = View.GONE
        if (!reloadOnDismiss) {
            val days = owner.daySlots
            for (day in days) {
                for (chip in day.slots) {
                    if (chip.isChecked) {
                        val slot = owner.slotByChipId[chip.id]
                        if (slot != null && !slot.isNow) {
                            chip.chipBackgroundColor = owner.regularSlotBackground
                        }
                        chip.isChecked = false
                    }
                }
            }
            owner.selectedSlots.clear()
            val adapter = owner.adapter
            adapter.onSelectionChanged = null
            adapter.items.clear()
            adapter.items.addAll(days)
            adapter.notifyDataSetChanged()
            owner.sheetDialog = null
            return
        }
        // viewLifecycleOwner throws when the fragment has no view, so that case returns first.
        if (owner.view == null) return
        owner.viewLifecycleOwner.lifecycleScope.launch(block = BookLayoutWhenStartedLambda(owner))
    }
}
