/*
 * Shows text in a vertical layout cut to a set number of lines, with toggles that animate it open
 * or shut. setText flags a fresh check; the next onMeasure measures every line and, only if the
 * text exceeds the limit, records full and collapsed heights and posts updateHeight. onClick flips
 * the state, swaps the toggle labels and runs HeightAnimation.
 */
package net.zennorel.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.TextView
import net.zennorel.R
import app.chat.ViewActionRunnable

class ExpandableTextView(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs), View.OnClickListener {
    val animationDuration: Int
    val collapsedAlpha: Float
    var contentTextView: TextView? = null
    var needsMeasure: Boolean = false
    var collapsed: Boolean = true
    var collapsedHeight: Int = 0
    var expandedHeight: Int = 0
    var maxCollapsedLines: Int = 0
    /**
     * Layout height beyond the text's first maxCollapsedLines lines, subtracted when
     * HeightAnimation sets the text's maxHeight.
     */
    var heightOffset: Int = 0
    var isAnimating: Boolean = false
    lateinit var readMore: TextView
    lateinit var hideTextView: TextView
    var isExpandable: Boolean = false
    val updateHeightRunnable = Runnable { updateHeight() }

    val text: CharSequence?
        get() = contentTextView?.text ?: ""

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.ExpandableTextView
        )
        // Attribute index 1 gives the animation length in ms (default 300); index 0 gives the
        // starting text alpha (default 0.7).
        animationDuration = typedArray.getInt(1, 300)
        collapsedAlpha = typedArray.getFloat(0, 0.7f)

        typedArray.recycle()
        orientation = VERTICAL
        // Hidden until setText receives non-empty text.
        visibility = GONE
    }

    override fun onClick(view: View) {

        // Taps do nothing unless isExpandable is true.
        if (!isExpandable) {
            return
        }

        collapsed = !collapsed

        if (!collapsed) {
            readMore.visibility = GONE
            hideTextView.visibility = VISIBLE
        }
        else {
            readMore.visibility = VISIBLE
            hideTextView.visibility = GONE
        }

        val animation: HeightAnimation
        isAnimating = true
        if (collapsed) {
            animation = HeightAnimation(this, this.height, collapsedHeight)
        } else {
            animation = HeightAnimation(
                this,
                this.height, this.height + (expandedHeight - contentTextView!!.height)
            )
        }

        animation.fillAfter = true

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation1: Animation) {
                contentTextView!!.alpha = collapsedAlpha
            }

            override fun onAnimationEnd(animation1: Animation) {
                clearAnimation()
                isAnimating = false
            }

            override fun onAnimationRepeat(animation1: Animation) {
            }
        })

        // Cancels any running animation before starting the new one from the current height.
        clearAnimation()
        startAnimation(animation)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        contentTextView = findViewById<TextView>(R.id.expandable_text)
        // The layout must contain both expandable_text and expand_collapse, or these !! calls
        // throw.
        findViewById<View?>(R.id.expandable_text)!!.setOnClickListener(this)

        readMore = findViewById<TextView>(R.id.expand_collapse)
        hideTextView = findViewById<TextView>(R.id.hide_text)

        findViewById<View?>(R.id.expand_collapse)!!.setOnClickListener(this)
        hideTextView.setOnClickListener(this)

        maxCollapsedLines = resources.getInteger(R.integer.profile_desc_max_collapsed_lines)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While animating, touches go to this view's own onTouchEvent instead of the text and
        // toggles.
        return isAnimating
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the first visible measure after setText repeats the line check.
        if (!needsMeasure || visibility == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        needsMeasure = false
        // Measure with all lines first to find out whether the text has to be collapsed
        contentTextView!!.maxLines = Int.Companion.MAX_VALUE
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Text within the limit keeps unlimited lines and no collapsed height.
        if (contentTextView!!.lineCount <= maxCollapsedLines) {
            return
        }
        contentTextView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // One-shot listener: reads the full text height once, after layout.
                contentTextView!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val textViewHeight = contentTextView!!.layout.getLineTop(
                    contentTextView!!.lineCount
                ) + contentTextView!!.compoundPaddingTop + contentTextView!!.compoundPaddingBottom
                expandedHeight = textViewHeight
            }
        })

        if (collapsed) {
            // Only a collapsed view gets the line clamp before the second measure.
            contentTextView!!.maxLines = maxCollapsedLines
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (collapsed) {
            contentTextView!!.post(updateHeightRunnable)
            collapsedHeight = measuredHeight
        }
    }

    fun updateHeight() {
        // getLineTop(n) is the bottom of the first n lines: measuredHeight 300, line top 240 and
        // padding 10 give 50.
        heightOffset = measuredHeight - (contentTextView!!.layout.getLineTop(maxCollapsedLines) +
                contentTextView!!.compoundPaddingTop + contentTextView!!.compoundPaddingBottom)
    }

    override fun setOrientation(orientation: Int) {
        if (orientation == HORIZONTAL) {
            throw IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.")
        }
        super.setOrientation(orientation)
    }

    fun setText(text: CharSequence?) {
        needsMeasure = true
        contentTextView!!.text = text
        contentTextView!!.post(ViewActionRunnable(3, this))
        // Null or empty text hides the view, and onMeasure skips its check while hidden.
        this.visibility = if (TextUtils.isEmpty(text)) GONE else VISIBLE
    }

    inner class HeightAnimation(
        val targetView: View,
        val startHeight: Int,
        val endHeight: Int
    ) : Animation() {
        init {
            setDuration(animationDuration.toLong())
        }

        override fun willChangeBounds(): Boolean {
            return true
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // From 200 to 400 at time 0.25 gives 250; with heightOffset 50 the text's maxHeight
            // becomes 200.
            val newHeight = (startHeight + (endHeight - startHeight) * interpolatedTime).toInt()
            contentTextView!!.maxHeight = newHeight - heightOffset
            // Fades toward full opacity in both directions; skipped when collapsedAlpha is exactly
            // 1.
            if (collapsedAlpha.compareTo(1.0f) != 0) {
                contentTextView!!.alpha = collapsedAlpha + (1.0f - collapsedAlpha) * interpolatedTime
            }
            targetView.layoutParams.height = newHeight
            targetView.requestLayout()
        }
    }
}
