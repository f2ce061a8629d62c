/*
 * Callback that shows the account progress bar inside the given view when passed true and sets it
 * to GONE, removing it from layout, when passed false.
 */
package app.callback

import android.view.View
import net.zennorel.R

internal class VisibilityToggle(private val view: View) : Function1<Boolean, Unit> {
    override fun invoke(visibile: Boolean) {
        view.findViewById<View>(R.id.linearProgressAccount).visibility = if (visibile) View.VISIBLE else View.GONE
    }
}
