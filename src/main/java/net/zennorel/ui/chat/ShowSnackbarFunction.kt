/*
 * When invoked, shows the feedback option description string as a message on the given fragment.
 */
package net.zennorel.ui.chat

import net.zennorel.R
import extensions.MessageUtils

class ShowSnackbarFunction(
    private val fragment: ChatFragment
) : (Unit) -> Unit {

    override fun invoke(p1: Unit) {
        val message = fragment.getString(R.string.feedback_option_description)
        MessageUtils.showMessage(fragment, message)
    }
}
