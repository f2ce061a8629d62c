/*
 * Date picker callback that writes the chosen day into the fragment's date field as DDMMYYYY
 * digits.
 */
package app.callback

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset

import com.google.android.material.datepicker.MaterialDatePicker

class DateTextUpdater(
    private val datePicker : MaterialDatePicker<Long>,
    private val fragment: ProfileEditFragment
) : (Long) -> Unit {

    override fun invoke(p1: Long)
    {
        val selectedDateInMillis = datePicker.selection
        // The date is read from the picker's selection rather than the argument; converting in UTC
        // avoids a day shift, and a null selection falls back to the epoch.
        val localDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(selectedDateInMillis?:0), ZoneOffset.UTC).toLocalDate()

        val textDate = fragment.textDate
        // The date mask must already be set up before the field is written
        fragment.dateWatcher
        textDate.setText(DateInputMask.formatDateDigits(localDate.dayOfMonth, localDate.monthValue, localDate.year))
    }
}
