/*
 * Handles chip check changes in a day row. A user press is accepted only while the adapter has no
 * selected chip, and otherwise the check is undone. The row's day date and the chip id then go to
 * the adapter's onDayClicked callback.
 */
package app.booking.sheet

import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip

class ChipCheckedListener(
    private val outer: SlotAdapter,
    private val viewHolder: SlotAdapter.DayViewHolder
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        if (button.isPressed) {
            if (outer.selectedChip != null) {
                // Removing the listener first keeps the programmatic uncheck from calling back
                // into onCheckedChanged; viewHolder.changeListener is attached again afterwards.
                button.setOnCheckedChangeListener(null)
                button.isChecked = false // cancel selection
                button.setOnCheckedChangeListener(viewHolder.changeListener)
                return
            }
            else outer.selectedChip = button as Chip
        }
        // Changes made in code, which are not pressed, skip the selection check but are still
        // reported. NO_POSITION means the holder is unbound, so nothing is reported.
        val adapterPosition = viewHolder.bindingAdapterPosition
        if (adapterPosition != RecyclerView.NO_POSITION) {
            val bookingDay = outer.days[adapterPosition]
            outer.onDayClicked?.invoke(bookingDay.date, button.id)
        }
    }
}
