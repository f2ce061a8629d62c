package net.zennorel.ui.chat

import android.view.View

/**
 * Shows the typing view while typing is true and otherwise removes it from layout.
 */
class TypingVisibilityObserver(private val typingView: TypingView) : Function1<Boolean, Unit> {
    override fun invoke(typing: Boolean) {
        typingView.visibility = if (typing) View.VISIBLE else View.GONE
    }
}
