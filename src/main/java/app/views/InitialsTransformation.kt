/*
 * A Glide transformation that copies the loaded bitmap into a pooled bitmap of the same size,
 * darkens a centred circle and draws the initials centred on it. Equality, hash and disk cache key
 * all depend only on the initials, so Glide reuses one cached result for the same letters.
 */
package app.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Draws a person's initials (e.g. "AR") in white over the centre of the loaded image, dimmed so
 * the letters stay readable.
 */
class InitialsTransformation(context: Context, private val initials: String) : BitmapTransformation() {

    /**
     * Computed once from the context given at construction: 16 sp in pixels, e.g. 32 at a scaled
     * density of 2.
     */
    private val textSize = 16 * context.resources.displayMetrics.scaledDensity

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The result is sized like the source, not by outWidth and outHeight, so the output keeps
        // the input's dimensions.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        // Black at alpha 96 of 255, which dims what lies under the circle by about 38%.
        val shade = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(96, 0, 0, 0) }
        // The radius is half the shorter side, so a 200×100 image gets a circle of radius 50 that
        // touches the top and bottom edges.
        val radius = minOf(result.width, result.height) / 2f
        canvas.drawCircle(result.width / 2f, result.height / 2f, radius, shade)
        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
            textSize = this@InitialsTransformation.textSize
        }
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyphs sit vertically centred.
        val baseline = result.height / 2f - (text.descent() + text.ascent()) / 2f
        canvas.drawText(initials, result.width / 2f, baseline, text)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key must change with the initials, or Glide would serve one cached image for every
        // name.
        messageDigest.update("InitialsTransformation$initials".toByteArray())
    }

    override fun equals(other: Any?) = other is InitialsTransformation && other.initials == initials

    override fun hashCode() = initials.hashCode()
}
