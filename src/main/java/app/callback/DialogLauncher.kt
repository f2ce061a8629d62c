/*
 * Callback that opens the fragment's dialog through MessageUtils and ignores its Unit argument.
 */
package app.callback

import extensions.MessageUtils

internal class DialogLauncher(private val owner: AvatarFragment) : Function1<Unit, Unit> {
    override fun invoke(i: Unit) {
        MessageUtils.showDialog(owner)
    }
}
