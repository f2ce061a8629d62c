/*
 * Shows or hides one given TextView according to the Boolean it receives.
 */
package net.zennorel.ui.chat

import android.widget.TextView
import androidx.core.view.isVisible

/**
 * Internal listener for [ChatFragment]
 */
class SetTextVisibility(private val textView: TextView) : Function1<Boolean, Unit> {

    override fun invoke(isVisible: Boolean) {
        textView.isVisible = isVisible
    }

}
