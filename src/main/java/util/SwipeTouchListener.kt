/*
 * Reports horizontal flings to onSwipe, which subclasses override; the touch is consumed only when
 * a fling is recognised.
 */
package util

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Turns a sideways fling on the view into onSwipe. Taps are not consumed, so the view's own click
 * listener still gets them.
 */
open class SwipeTouchListener(context: Context) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Horizontal movement must dominate, in either direction: a fling 120 px sideways and
            // 40 px down calls onSwipe, while one 30 px sideways and 90 px down does not.
            if (e1 == null || abs(e2.x - e1.x) <= abs(e2.y - e1.y)) return false
            onSwipe()
            return true
        }
    })

    open fun onSwipe() {}

    override fun onTouch(view: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)
}
