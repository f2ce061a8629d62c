/*
 * Resolves the Int as a string resource on the fragment and shows it.
 */
package app.callback

import extensions.MessageUtils

class ResourceErrorHandler(private val fragment: ProfileEditFragment) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        MessageUtils.showMessage(
            fragment, fragment.getString(p1)
        )
    }
}
