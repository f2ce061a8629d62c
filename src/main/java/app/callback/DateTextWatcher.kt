/*
 * Rewrites the date field on each change to DD.MM.YYYY, filling missing digits with placeholder
 * letters. It strips the input to digits, reports either the partial digits or a clamped full date
 * to the mask's listener, then writes the text back and places the cursor. lastText keeps it from
 * reacting to its own setText.
 */
package app.callback

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.time.LocalDate
import java.time.YearMonth

class DateTextWatcher(
    private val text: EditText,
    private val inputMask: DateInputMask
) : TextWatcher {

    private var previousLength = 0
    private var lastText = ""

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // The length before the edit; a shorter text afterwards marks a deletion.
        previousLength = s.toString().length
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Skips the change caused by its own setText, which would otherwise recurse.
        if (s.toString() == lastText) return

        val working = getDigitsOnly(s)

        var formatted = ""
        val length = working.length
        val isDeleting = previousLength > s.toString().length

        var selectionStart = text.selectionStart
        // At two or four digits the cursor steps past the dot the reformat adds, unless deleting.
        if ((length == 2 || length == 4) && !isDeleting) {
            selectionStart++
        }

        formatted = if (length < 8) {
            inputMask.listener?.onPartialDateInput(working)
            // Example: digits 1203 become 1203YYYY, shown as 12.03.YYYY.
            val placeholderDate = "DDMMYYYY".substring(length)
            working + placeholderDate
        } else {
            // Only the first eight digits are used; the month is clamped to 1..12, the year to
            // 1900..this year, then the day to the month's length, so 31021999 becomes 28.02.1999.
            var day = working.substring(0, 2).toInt()
            var month = working.substring(2, 4).toInt()
            var year = working.substring(4, 8).toInt()

            if (month < 1) month = 1
            if (month > 12) month = 12
            if (year < 1900) year = 1900
            if (year > LocalDate.now().year) year = LocalDate.now().year

            val cal = YearMonth.of(year, month)
            if (day > cal.lengthOfMonth()) day = cal.lengthOfMonth()
            if (day < 1) day = 1

            val dateString = DateInputMask.formatDateDigits(day, month, year)
            inputMask.listener?.onDateParsed(LocalDate.of(year, month, day))

            dateString
        }

        // Format date to user-friendly look
        var fullText = ""
        // With no digits the field is cleared instead of showing the bare placeholder.
        if (formatted != "DDMMYYYY") {
            fullText = "%s.%s.%s".format(
                formatted.substring(0, 2),
                formatted.substring(2, 4),
                formatted.substring(4, 8)
            )
        }

        val endFocus = if (selectionStart >= 0) selectionStart else 0
        lastText = fullText
        text.setText(fullText)
        // The cursor is capped at the new text length.
        text.setSelection(if (endFocus >= lastText.length) lastText.length else endFocus)
    }

    /**
     * Clear out any nondigits or decimals for easier date validation
     */
    private fun getDigitsOnly(s: CharSequence?): String =
        s.toString().replace("[^\\d.]|\\.".toRegex(), "")

    override fun afterTextChanged(s: Editable?) {}

}
