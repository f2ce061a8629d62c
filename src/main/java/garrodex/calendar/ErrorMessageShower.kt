/*
 * Shows an error through MessageUtils and uses the error_increase_limits string when the message
 * is null.
 */
package garrodex.calendar

import net.zennorel.R
import extensions.MessageUtils

class ErrorMessageShower(
    private val fragment: DreamCalendarFragment
) : (String?) -> Unit {
    override fun invoke(message: String?) {
        MessageUtils.showError(fragment, message ?: fragment.getString(R.string.error_increase_limits))
    }
}
