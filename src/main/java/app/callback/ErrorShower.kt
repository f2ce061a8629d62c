/*
 * Callback that shows each message text it receives for the fragment through MessageUtils.
 */
package app.callback

import extensions.MessageUtils

internal class ErrorShower(private val owner: AvatarFragment) : Function1<String, Unit> {
    override fun invoke(message: String) {
        MessageUtils.showMessage(owner, message)
    }
}
