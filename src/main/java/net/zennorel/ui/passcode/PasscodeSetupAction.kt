/*
 * Navigates back from the given PasscodeFragment when invoked, ignoring its Unit argument.
 */
package net.zennorel.ui.passcode

import extensions.MessageUtils

class PasscodeSetupAction(
    private val fragment: PasscodeFragment
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        MessageUtils.navigateBack(fragment)
    }
}
