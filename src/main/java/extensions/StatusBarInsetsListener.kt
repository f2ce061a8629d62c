/*
 * Reports the top inset that content should clear. On each insets dispatch it reads the status-bar
 * top and, when MainActivity's overlay is visible, adds insetHeight before calling action. The
 * host activity must be MainActivity, and the insets are returned unchanged.
 */
package extensions

import android.view.View
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import net.zennorel.ui.main.MainActivity

class StatusBarInsetsListener(
    private val fragment: Fragment,
    private val action: (statusBarHeight: Int) -> Unit,
) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        val activity = fragment.requireActivity() as MainActivity
        val hasOverlay = activity.run {
            overlayView?.visibility == View.VISIBLE
        }
        val overlayTop = if (hasOverlay) activity.insetHeight.value else 0
        val subInsets = WindowInsetsCompat.toWindowInsetsCompat(insets, view)
        val statusBarHeight = subInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        action(statusBarHeight + overlayTop)
        return insets
    }
}
