/*
 * Shows a failed message load: the status view gets the loading-error string and the action
 * button's label becomes the renew text from the fragment's resources.
 */
package net.zennorel.ui.chat

import android.widget.Button
import android.widget.TextView
import net.zennorel.R

class ErrorTextAction(
    private val actionButton: Button,
    private val statusView: TextView,
    private val fragment: ChatFragment,
) : Function1<Unit, Unit> {

    override fun invoke(unit: Unit) {
        statusView.setText(R.string.res_message_loading_error)
        actionButton.text = fragment.getString(R.string.res_btn_renew)
    }

}
