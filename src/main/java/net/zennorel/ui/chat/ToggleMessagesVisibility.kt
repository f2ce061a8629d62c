/*
 * Shows or hides the fragment's message list according to the Boolean it receives.
 */
package net.zennorel.ui.chat

import androidx.core.view.isVisible

/**
 * Internal listener for [ChatFragment]
 */
class ToggleMessagesVisibility(private val fragment: ChatFragment) : Function1<Boolean, Unit> {

    override fun invoke(show: Boolean) {
        fragment.recyclerMessages.isVisible = show
    }

}
