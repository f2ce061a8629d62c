/*
 * Base for full-screen dialogs. onCreate applies the full-screen dialog style, and onStart
 * stretches the window to fill the screen, clears its background and colors the status bar. The
 * color comes from getBackgroundColorRes, which subclasses may override.
 */
package app.ui.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import net.zennorel.R

abstract class BaseDialogFragment : NavigatorDialogFragment() {

    @ColorRes
    protected open fun getBackgroundColorRes(): Int = R.color.md_theme_light_background

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // dialog theme resource
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // The dialog or its window can be null here, for example when the fragment is not shown as
        // a dialog; then no window styling is applied.
        if (dialog != null && dialog.window != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window?.setLayout(width, height)
            // With the window background transparent, only the dialog's own layout is drawn.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val statusBarColor = ContextCompat.getColor(requireContext(), getBackgroundColorRes())
            dialog.window?.apply {
                // The platform applies setStatusBarColor only when this flag is set.
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                setStatusBarColor(statusBarColor)
            }
        }
    }
}
