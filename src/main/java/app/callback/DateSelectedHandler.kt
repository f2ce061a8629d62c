/*
 * Writes the date picker's current selection into the fragment's date field, formatted by the date
 * input mask, whenever a selection is reported.
 */
package app.callback

import com.google.android.material.datepicker.MaterialDatePicker
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset

internal class DateSelectedHandler(
    private val datePickerState: MaterialDatePicker<Long>,
    private val owner: AvatarFragment,
) : Function1<Long?, Unit> {
    override fun invoke(millis: Long?) {
        // Reads the picker's stored selection instead of the argument; with nothing selected it
        // falls back to 0, the epoch day.
        val selectedMillis = datePickerState.selection ?: 0L
        val localDate = LocalDateTime.ofInstant(
            Instant.ofEpochMilli(selectedMillis),
            ZoneOffset.UTC,
        ).toLocalDate()
        owner.textDate.setText(
            DateInputMask.formatDateDigits(localDate.dayOfMonth, localDate.monthValue, localDate.year),
        )
    }
}
