/*
 * Draws a plain view as a tinted rounded shape: the color and corner size come from styled
 * attributes and build a MaterialShapeDrawable set as the background.
 */
package net.zennorel.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import net.zennorel.R

class PullIndicator(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs) {

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.PullIndicator
        )
        val color = typedArray.getColor(0,
            ContextCompat.getColor(context, 2131099771))
        // Index 1 is the corner size for all four corners, in pixels, defaulting to 100; index 0
        // is the tint, with a fallback color.
        val roundness = typedArray.getFloat(1,
            100.0F)
        typedArray.recycle()
        val shape = ShapeAppearanceModel()
            .toBuilder().apply {
                setAllCornerSizes(roundness)
            }
            .build()
        val background = MaterialShapeDrawable(shape)
        background.setTint(color)
        ViewCompat.setBackground(this, background)
    }
}
