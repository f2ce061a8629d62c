/*
 * Resizes an image file in place so that its longer side is at most 1024 pixels, keeping its
 * proportions, and always rewrites it as a JPEG at quality 90.
 */
package util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {

    private const val MAX_SIDE = 1024

    /**
     * Rewrites the image file in place as a JPEG no larger than MAX_SIDE on its longer side.
     */
    @Throws(IOException::class)
    fun prepareImage(path: String) {
        // An undecodable file throws before anything is written.
        val bitmap = BitmapFactory.decodeFile(path) ?: throw IOException("Cannot decode $path")
        // Example: 2048×1536 gives a scale of 0.5 and becomes 1024×768; at 800×600 the scale is
        // 1.28, so the size is kept.
        val scale = MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height)
        val prepared = if (scale < 1) {
            Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        } else {
            bitmap
        }
        FileOutputStream(path).use { prepared.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}
