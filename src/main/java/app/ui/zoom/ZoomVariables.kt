/*
 * Mutable holder for an image's zoom scale, focus point and scale type.
 */
package app.ui.zoom

import android.widget.ImageView

data class ZoomVariables(
    var scale: Float = 0F,
    var focusX: Float = 0F,
    var focusY: Float = 0F,
    var scaleType: ImageView.ScaleType? = null
)
