/*
 * Switches the chat header between started and waiting states. Exactly one of the started-session
 * text and the therapist status text is visible, and the action button takes the matching label
 * passed to the constructor.
 */
package net.zennorel.ui.chat

import android.widget.Button
import androidx.core.view.isVisible

/**
 * Internal listener for [ChatFragment]
 */
class ToggleSessionStatus(
    private val fragment: ChatFragment,
    private val actionButton: Button,
    private val startedText: String,
    private val waitingText: String
) : Function1<Boolean, Unit> {

    override fun invoke(started: Boolean) {
        if (started) {
            fragment.tvStartedSession.isVisible = true
            fragment.tvTherapistStatus.isVisible = false
            actionButton.text = startedText
        } else {
            fragment.tvStartedSession.isVisible = false
            fragment.tvTherapistStatus.isVisible = true
            actionButton.text = waitingText
        }
    }

}
