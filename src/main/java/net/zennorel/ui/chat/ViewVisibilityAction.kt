/*
 * Looks up chatDenialMessageContainer under the given root on each call, showing it for true and
 * hiding it (GONE) for false.
 */
package net.zennorel.ui.chat

import android.view.View
import net.zennorel.R

class ViewVisibilityAction(
    private val view: View,
) : (Boolean) -> Unit {

    override fun invoke(booleanValue: Boolean) {
        view.findViewById<View>(R.id.chatDenialMessageContainer).visibility = when (booleanValue) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

}
