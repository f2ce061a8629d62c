/*
 * Shows an error string as a message on the given fragment through MessageUtils.
 */
package app.callback

import extensions.MessageUtils

class ErrorMessageHandler(private val viewModel: ProfileEditFragment) : (String) -> Unit {
    override fun invoke(errorString: String) {
        MessageUtils.showMessage(
            viewModel, errorString
        )
    }
}
