/*
 * Shows the configuration_wrong toast whenever it is invoked, ignoring its Unit argument.
 */
package net.zennorel.ui.chat

import net.zennorel.R

class ShowMessageCallback(private val fragment: ChatFragment) : Function1<Unit, Unit> {
    override fun invoke(t: Unit) {
        fragment.showToast(R.string.configuration_wrong)
    }
}
