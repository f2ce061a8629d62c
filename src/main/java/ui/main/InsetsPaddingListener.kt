/*
 * Keeps the given view clear of the keyboard and system bars as the window insets change. The
 * keyboard height becomes the view's bottom padding. When no keyboard is shown, the bottom
 * system-bar inset becomes its bottom margin. The activity's overlay view, if there is one, gets a
 * top margin equal to the status bar height.
 */
package ui.main

import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat
import net.zennorel.ui.main.MainActivity

internal class InsetsPaddingListener(private val view: View, private val activity: MainActivity) : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        val insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets, v)
        val insetsBottom = insetsCompat.getInsets(WindowInsetsCompat.Type.ime()).bottom
        this.view.setPadding(
            this.view.paddingLeft,
            this.view.paddingTop,
            this.view.paddingRight,
            insetsBottom
        )
        // While the keyboard is shown, the bottom margin keeps its last value.
        if (insetsBottom <= 0) {
            val navigationInsets = insetsCompat.getInsets(
                WindowInsetsCompat.Type.systemBars()).bottom
            (this.view.layoutParams as MarginLayoutParams).apply {
                setMargins(
                    leftMargin,
                    topMargin,
                    rightMargin,
                    navigationInsets
                )
                // Reassigning layoutParams makes the view apply the changed margins.
                this@InsetsPaddingListener.view.layoutParams = this
            }
        }
        this.activity.overlayView?.apply {
            (layoutParams as MarginLayoutParams).apply {
                val top = insetsCompat.getInsets(WindowInsetsCompat.Type.statusBars()).top
                setMargins(leftMargin, top, rightMargin, bottomMargin)
                layoutParams = this
            }
        }
        return insets
    }
}
