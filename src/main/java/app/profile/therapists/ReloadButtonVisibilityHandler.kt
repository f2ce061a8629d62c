/*
 * Makes the reload button visible for true and gone for false.
 */
package app.profile.therapists

import android.view.View

/**
 * Callback — reload button visibility.
 */
class ReloadButtonVisibilityHandler(private val buttonReload: View) :
    (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        buttonReload.visibility = if (show) View.VISIBLE else View.GONE
    }
}
