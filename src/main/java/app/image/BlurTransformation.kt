/*
 * A Glide transformation that blurs by averaging pixels over a sliding window, first along rows
 * and then along columns. The cache key, equals and hashCode all depend on radius, so Glide reuses
 * a result only for the same radius.
 */
package app.image

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Blurs the image with three box-blur passes of the given radius in pixels, which comes close to a
 * gaussian blur.
 */
class BlurTransformation(private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val pixels = IntArray(width * height)
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height)
        val buffer = IntArray(pixels.size)
        // Each round blurs rows from pixels into buffer, then columns back into pixels, so after
        // three rounds the output is in pixels.
        repeat(3) {
            boxBlur(pixels, buffer, width, height, width, 1)
            boxBlur(buffer, pixels, height, width, 1, width)
        }
        // The result keeps the source size and uses ARGB_8888.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /**
     * Averages each pixel with `radius` neighbours on both sides along one axis, keeping running
     * sums of the window: `step` moves along a line of `length` pixels, `lineStep` to the next of
     * the `lines` lines.
     */
    private fun boxBlur(source: IntArray, target: IntArray, length: Int, lines: Int, lineStep: Int, step: Int) {
        for (line in 0 until lines) {
            val start = line * lineStep
            var a = 0; var r = 0; var g = 0; var b = 0; var count = 0
            fun add(index: Int, sign: Int) {
                val pixel = source[start + index * step]
                a += sign * (pixel ushr 24); r += sign * ((pixel shr 16) and 0xFF)
                g += sign * ((pixel shr 8) and 0xFF); b += sign * (pixel and 0xFF); count += sign
            }
            // Primes the window for i = 0 with indices 0 through radius, clipped to the line's
            // length.
            for (j in 0..minOf(radius, length - 1)) add(j, 1)
            // With radius 1 and length 4, i = 0 averages 0..1, i = 1 averages 0..2, i = 2 averages
            // 1..3 and i = 3 averages 2..3, so edge pixels average fewer neighbours; integer
            // division truncates each channel.
            for (i in 0 until length) {
                target[start + i * step] = (a / count shl 24) or (r / count shl 16) or (g / count shl 8) or (b / count)
                if (i + radius + 1 < length) add(i + radius + 1, 1)
                if (i - radius >= 0) add(i - radius, -1)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("app.image.BlurTransformation$radius".toByteArray())
    }

    override fun equals(other: Any?) = other is BlurTransformation && other.radius == radius

    override fun hashCode() = radius
}
