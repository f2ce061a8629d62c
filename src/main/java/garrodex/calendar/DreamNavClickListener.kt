/*
 * Handles navigation taps on the dream visualization screen. Action 0 only shows an unavailable
 * notice, and any other action leaves for the home screen.
 */
package garrodex.calendar

import android.os.Bundle
import android.view.View
import app.chat.HomeFragment
import app.util.showUnavailable

class DreamNavClickListener(
    private val fragment: DreamVisualizationFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                fragment.showUnavailable()
            }

            else -> {
                // Dismisses the sheet and pops the current entry first. It then swaps in a home
                // screen whose arguments flag that it came from a dream, without adding that swap
                // to the back stack.
                fragment.bottomSheetDialog?.dismiss()
                fragment.navigator.popBackStack()
                fragment.navigator.replaceFragment(
                    HomeFragment().apply {
                        this.setArguments(
                            Bundle().apply {
                                this.putBoolean("ARG_FROM_DREAM", true)
                            }
                        )
                    },
                    addToBackStack = false
                )
            }
        }

    }
}
