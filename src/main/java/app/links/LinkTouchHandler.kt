/*
 * Turns touches on a TextView into pressed-link feedback. A down press on a PressableLinkSpan
 * marks it pressed and selects its text, and moving off it cancels the press. Releasing while a
 * span is still held hands the event to LinkMovementMethod. selectedSpan carries the span between
 * events, and findSpanAt maps each touch position to a span.
 */
package app.links

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/** Handles touch events for TextViews, specifically tracking spans pressed. */
class LinkTouchHandler : LinkMovementMethod() {
    /**
     * Span held by the current gesture. It is null when the gesture started outside a span, moved
     * off one, or has ended.
     */
    var selectedSpan: PressableLinkSpan? = null

    override fun onTouchEvent(
        widget: TextView,
        buffer: Spannable,
        event: MotionEvent
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val span = findSpanAt(widget, buffer, event)
                selectedSpan = span
                // A down press outside any span falls through to the final return true with
                // nothing selected.
                selectedSpan?.let {
                    it.pressed = true
                    Selection.setSelection(
                        buffer,
                        buffer.getSpanStart(it),
                        buffer.getSpanEnd(it)
                    )
                    return true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val currentSpan = findSpanAt(widget, buffer, event)
                // A null currentSpan also differs from the held span, so sliding onto plain text
                // cancels the press too.
                if (selectedSpan != null && currentSpan != selectedSpan) {
                    selectedSpan?.pressed = false
                    selectedSpan = null
                    Selection.removeSelection(buffer)
                    return true
                }
            }

            else -> {
                // Up, cancel and any other action reach here. Only a span still held is passed to
                // super, so a release delivers a click only if the finger never left that span.
                // The state is cleared in every case.
                val span = selectedSpan
                if (span != null) {
                    span.pressed = false
                    super.onTouchEvent(widget, buffer, event)
                }
                selectedSpan = null
                Selection.removeSelection(buffer)
            }
        }
        return true
    }

    companion object {
        @JvmStatic
        fun findSpanAt(tv: TextView, buffer: Spannable, event: MotionEvent): PressableLinkSpan? {
            // Converts view coordinates to layout coordinates. For example, event x 120 with
            // totalPaddingLeft 16 and scrollX 0 gives 104.
            val x = (event.x.toInt() - tv.totalPaddingLeft) + tv.scrollX
            val y = (event.y.toInt() - tv.totalPaddingTop) + tv.scrollY

            val layout = tv.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val spans = buffer.getSpans(off, off, PressableLinkSpan::class.java)
            // Only the first span found is checked. The end bound is inclusive, so the offset just
            // past its last character still counts as a hit.
            if (spans.isNotEmpty() &&
                (off >= buffer.getSpanStart(spans[0])) &&
                (off <= buffer.getSpanEnd(spans[0]))
            ) {
                return spans[0]
            }
            return null
        }
    }
}
