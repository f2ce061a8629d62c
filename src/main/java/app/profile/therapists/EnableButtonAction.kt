/*
 * Re-enables the given button each time it is invoked and ignores the argument.
 */
package app.profile.therapists

import android.widget.Button

class EnableButtonAction(private val button: Button) : Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        button.isEnabled = true
    }
}
