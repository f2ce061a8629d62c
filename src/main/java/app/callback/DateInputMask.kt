package app.callback

import android.widget.EditText

/**
 * Edit text date input mask with allowed format [DD.MM.YYYY].
 * Supports backspace to delete digits with proper adjusting placeholder
 */
class DateInputMask(textDate: EditText) {

    companion object {
        @JvmStatic
        fun formatDateDigits(day: Int, month: Int, year: Int): String =
            "%02d%02d%02d".format(day, month, year)
    }

    var listener: DateInputCallback? = null

    /**
     * The watcher reformats every edit and reports through listener, which may be null.
     */
    init {
        textDate.addTextChangedListener(
            DateTextWatcher(textDate, this)
        )
    }
}
