/*
 * Shows the generic something-went-wrong toast on the owning chat fragment.
 */
package net.zennorel.ui.chat

import net.zennorel.R

class ShowFirstErrorAction(private val owner: ChatFragment) : (Unit) -> Unit {

    override fun invoke(it: Unit) {
        owner.showToast(R.string.something_went_wrong)
    }
}
