/*
 * Makes the reload view visible for true and removes it from layout (GONE) for false.
 */
package app.profile.therapists

import android.view.View

class ReloadButtonVisibilityAction(private val buttonReload: View) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        buttonReload.visibility = if (p1) View.VISIBLE else View.GONE
    }
}
