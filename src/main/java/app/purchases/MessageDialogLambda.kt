/*
 * Shows the given message text through MessageUtils on the purchases dialog.
 */
package app.purchases

import extensions.MessageUtils

class MessageDialogLambda(private val fragment: PurchasesDialog) :
    (String) -> Unit {
    override fun invoke(message: String) {
        MessageUtils.showMessage(fragment, message)
    }
}
