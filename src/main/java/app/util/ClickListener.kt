/*
 * Drops every tap after the first until the screen sets enabled back to true.
 */
package app.util

import android.view.View

/**
 * A click listener that runs once per tap: a click turns it off until the screen sets enabled
 * again, when the work the click started is over.
 */
abstract class ClickListener : View.OnClickListener {

    var enabled = true

    override fun onClick(view: View) {
        if (!enabled) return
        // The flag is cleared before the work starts, so a second tap that arrives meanwhile
        // returns at the check above.
        enabled = false
        onSingleClick(view)
    }

    abstract fun onSingleClick(view: View)
}
