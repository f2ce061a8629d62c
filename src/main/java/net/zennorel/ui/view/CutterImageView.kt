/*
 * Keeps a round crop frame centred on the view and a matrix that places the photo under it.
 * onSizeChanged sets the frame, and both it and setImageBitmap call fitImage, so whichever of the
 * two comes second does the fit. onDraw shades everything outside the circle.
 */
package net.zennorel.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Shows a photo under a round crop frame; the photo is dragged and pinched (the touch listener
 * moves [currentMatrix]) so that it always covers the circle, and [getBitmapFromView] cuts the
 * circle's square out of it.
 */
class CutterImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    enum class TouchMode { NONE, DRAG, ZOOM }

    class CropBounds(val centerX: Float, val centerY: Float, val radius: Float)

    val savedMatrix = Matrix()
    val currentMatrix = Matrix()
    val startPoint = PointF()
    val midPoint = PointF()
    var touchMode = TouchMode.NONE
    var oldDist = 1f
    /**
     * Upper bound on the matrix scale, set by fitImage.
     */
    var maxScale = 1f
    var cropBounds: CropBounds? = null

    /**
     * Black at alpha 160 of 255, so the photo still shows, dimmed, outside the circle.
     */
    private val shadePaint = Paint().apply { color = Color.argb(160, 0, 0, 0) }
    private val shadePath = Path()

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The radius is 40% of the shorter side: a 1080×1920 view gets centre (540, 960) and
        // radius 432.
        cropBounds = CropBounds(w / 2f, h / 2f, min(w, h) * 0.4f)
        fitImage()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        fitImage()
    }

    // The photo starts centred, scaled just enough to cover the circle; zoom goes up to 4 times that.
    private fun fitImage() {
        val bounds = cropBounds ?: return
        val image = drawable ?: return
        if (image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0) return
        // Fits the image's shorter side to the circle's diameter. With radius 432, a 3000×2000
        // image gets 864/2000 = 0.432 and becomes 1296×864, and maxScale becomes 1.728.
        val scale = 2 * bounds.radius / min(image.intrinsicWidth, image.intrinsicHeight)
        maxScale = max(scale * 4, 1f)
        currentMatrix.setScale(scale, scale)
        // Centres the scaled image on the circle: in the example, 540 − 648 = −108 and 960 − 432 =
        // 528.
        currentMatrix.postTranslate(
            bounds.centerX - image.intrinsicWidth * scale / 2,
            bounds.centerY - image.intrinsicHeight * scale / 2
        )
        imageMatrix = currentMatrix
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bounds = cropBounds ?: return
        shadePath.reset()
        // With EVEN_ODD, the circle is covered twice and stays unfilled, so only the area outside
        // it is shaded.
        shadePath.fillType = Path.FillType.EVEN_ODD
        shadePath.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        shadePath.addCircle(bounds.centerX, bounds.centerY, bounds.radius, Path.Direction.CW)
        canvas.drawPath(shadePath, shadePaint)
    }

    /** The square around the crop circle, as the photo is shown now; null without a photo. */
    fun getBitmapFromView(): Bitmap? {
        val bounds = cropBounds ?: return null
        val image = drawable ?: return null
        val size = (2 * bounds.radius).toInt()
        if (size <= 0) return null
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Moves the circle's top-left corner to the bitmap origin before the photo's own matrix is
        // applied.
        canvas.translate(bounds.radius - bounds.centerX, bounds.radius - bounds.centerY)
        canvas.concat(imageMatrix)
        image.draw(canvas)
        return bitmap
    }

    companion object {
        /** The distance between the first two pointers. */
        fun spacing(event: MotionEvent): Float {
            val x = event.getX(0) - event.getX(1)
            val y = event.getY(0) - event.getY(1)
            return sqrt(x * x + y * y)
        }
    }
}
