/*
 * Function object that sets the held view's enabled state to the Boolean it receives.
 */
package garrodex.calendar

import android.view.View

class ViewEnabledFunction(private val view: View) : (Boolean) -> Unit {

    override fun invoke(isEnabled: Boolean) {
        view.isEnabled = isEnabled
    }

}
