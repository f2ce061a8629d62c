/*
 * Shows or hides the pbLoading child of the given view: true makes it VISIBLE, and false makes it
 * GONE.
 */
package app.purchases

import net.zennorel.R
import android.view.View

class ViewVisibilityLambda(private val view: View) :
    (Boolean) -> Unit {
    override fun invoke(isVisible: Boolean) {
        view.findViewById<View>(R.id.pbLoading).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }
}
