/*
 * Shows the wrapped button for true and removes it from layout (GONE) for false; ChatFragment's
 * ButtonVisibilityBinder hands it to an Event.
 */
package net.zennorel.ui.chat

import android.view.View
import android.widget.Button

class ButtonVisibilityAction(
    private val button: Button,
) : (Boolean) -> Unit {

    override fun invoke(visible: Boolean) {
        button.visibility = when (visible) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

}
