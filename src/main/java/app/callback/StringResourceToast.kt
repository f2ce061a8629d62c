/*
 * Callback that resolves a string resource id through the fragment and shows the resulting text as
 * a message.
 */
package app.callback

import extensions.MessageUtils

internal class StringResourceToast(private val owner: AvatarFragment) : Function1<Int, Unit> {
    override fun invoke(id: Int) {
        val message = owner.getString(id)
        MessageUtils.showMessage(owner, message)
    }
}
