/*
 * Rounds corners with a 12dp radius that is converted to pixels once per instance, for example 24
 * px at density 2.0 after toInt truncates. The requested output size is ignored.
 */
package imaging

import android.content.Context
import android.util.TypedValue
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import android.graphics.Bitmap
import java.security.MessageDigest

/**
 * Rounds the image's corners by 12dp, the radius of the coupon card it sits in.
 */
class ImageTransformation(context: Context) : BitmapTransformation() {

    private val radius = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics
    ).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key, equals and hashCode depend only on radius, so Glide reuses cached results
        // across equal instances. A change to the drawing needs a new key string.
        messageDigest.update("imaging.ImageTransformation$radius".toByteArray())
    }

    override fun equals(other: Any?) = other is ImageTransformation && other.radius == radius

    override fun hashCode() = radius
}
