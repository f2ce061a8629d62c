package net.zennorel.ui.chat

import android.view.View
import android.widget.TextView

/**
 * Shows the unblock hint when the observed value is true and removes it from layout when false.
 */
class TextVisibilityObserver(private val textUnblockHint: TextView) : Function1<Boolean, Unit> {
    override fun invoke(visible: Boolean) {
        textUnblockHint.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
