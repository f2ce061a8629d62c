/*
 * Shows or hides the loading progress bar inside the given view; hiding uses GONE, so the bar
 * takes no layout space.
 */
package app.profile.therapists

import android.view.View
import net.zennorel.R

/**
 * Callback — progress visibility.
 */
class ProgressVisibilityHandler(private val view: View) :
    (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        view.findViewById<View>(R.id.progressBarLoading).visibility = if (show) View.VISIBLE else View.GONE
    }
}
