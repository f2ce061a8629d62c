/*
 * An empty view whose measured height follows the top system-bar inset of its activity window,
 * with zero width.
 */
package net.zennorel.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class StatusBarSpacer(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Stays 60 until insets arrive, and for good when the context is not an Activity.
     */
    var statusBarHeight = 60

    init {
        if (context is Activity) {
            ViewCompat.setOnApplyWindowInsetsListener(context.window.decorView,
                OnApplyWindowInsetsListener { view: View?, insets: WindowInsetsCompat ->
                val top =
                    insets.getInsets(
                        WindowInsetsCompat.Type.systemBars()
                    ).top
                statusBarHeight = top
                insets
            })
            // Requests an inset pass so the listener runs; insets are returned unconsumed.
            context.window.decorView.requestApplyInsets()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(0, statusBarHeight)
    }
}
