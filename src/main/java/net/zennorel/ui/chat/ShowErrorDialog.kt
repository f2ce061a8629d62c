/*
 * Shows a message dialog with the fixed purchase-error title and message from the string
 * resources.
 */
package net.zennorel.ui.chat

import helpers.DialogHelper
import net.zennorel.R

/**
 * Internal listener for [ChatFragment]
 */
class ShowErrorDialog(private val fragment: ChatFragment) : Function1<Unit, Unit> {

    /**
     * The argument is ignored, so every call shows the same dialog.
     */
    override fun invoke(unit: Unit) {
        val title = fragment.getString(R.string.chat_purchase_error_title)
        val message = fragment.getString(R.string.chat_purchase_error_message)
        DialogHelper.showMessageDialog(fragment, title, null, null, false, null, message)
    }

}
