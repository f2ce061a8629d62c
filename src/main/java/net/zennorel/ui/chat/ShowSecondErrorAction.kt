/*
 * Shows the owning chat fragment a toast with the something-went-even-more-wrong string.
 */
package net.zennorel.ui.chat

import net.zennorel.R

class ShowSecondErrorAction(private val owner: ChatFragment) : (Unit) -> Unit {

    override fun invoke(it: Unit) {
        owner.showToast(R.string.something_went_even_more_wrong)
    }
}
