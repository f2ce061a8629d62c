/*
 * Link span whose text and background colours follow its pressed flag, which the touch handler
 * toggles during a gesture. Clicks are forwarded to the supplied listener.
 */
package app.links

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * Clickable span that tracks whether it is currently pressed and draws a pressed state
 * accordingly.
 */
class PressableLinkSpan(
    val listener: OnLinkClickListener,
    val normalColor: Int,
    val pressedColor: Int,
    val pressedBackground: Int
) : ClickableSpan() {

    /**
     * Read on each updateDrawState call, so a change only shows when the text is next drawn.
     */
    var pressed: Boolean = false

    override fun onClick(widget: View) {
        listener.onLinkClicked()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = if (pressed) pressedColor else normalColor
        ds.bgColor = if (pressed) pressedBackground else 0x39A7B7
        ds.isUnderlineText = false
    }

    fun interface OnLinkClickListener {
        fun onLinkClicked()
    }
}
