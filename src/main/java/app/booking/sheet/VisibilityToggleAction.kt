/*
 * Shows chatAddNickname inside the view for true (0 is View.VISIBLE) and hides it for false (8 is
 * View.GONE).
 */
package app.booking.sheet

import android.view.View
import net.zennorel.R

class VisibilityToggleAction(val view: View) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        view.findViewById<View>(R.id.chatAddNickname).visibility = if (value) 0 else 8
    }
}
