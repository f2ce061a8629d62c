/*
 * Puts the chat prompt into its disconnected state by showing the disconnected message and
 * relabelling the action button to reload.
 */
package net.zennorel.ui.chat

import android.widget.Button
import android.widget.TextView
import net.zennorel.R

/**
 * Internal listener for [ChatFragment]
 */
class BindPromptLabels(
    private val actionButton: Button,
    private val statusText: TextView,
    private val fragment: ChatFragment
) : Function1<Unit, Unit> {

    /**
     * The argument is ignored, so every call sets the same two labels.
     */
    override fun invoke(unit: Unit) {
        statusText.setText(R.string.chat_disconnected_message)
        val text = fragment.getString(R.string.action_reload)
        actionButton.setText(text)
    }

}
