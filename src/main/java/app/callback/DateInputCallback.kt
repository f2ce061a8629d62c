package app.callback

import java.time.LocalDate

/**
 * Listener that is called on date input change
 */
interface DateInputCallback {
    /**
     * Called once all 8 digits are present and clamped into a real date.
     */
    fun onDateParsed(date: LocalDate)

    /**
     * Receives only the digits typed so far, fewer than 8.
     */
    fun onPartialDateInput(input: String)
}
