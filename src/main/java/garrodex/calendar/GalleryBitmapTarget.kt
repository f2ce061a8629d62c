/*
 * Glide target for a gallery bitmap. It works like CameraBitmapTarget, except that the saved
 * bitmap's Uri goes to GalleryUriCallback.
 */
package garrodex.calendar

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class GalleryBitmapTarget(
    private val key: String,
    private val fragment: GarrodexFragment
) : CustomTarget<Bitmap>() {
    override fun onLoadCleared(placeholder: Drawable?) {
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // A failed load clears the flag; on success the flag stays set until the callback chain
        // continues.
        fragment.isImageLoading = false
    }

    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
        fragment.repository.value.saveBitmap(
            key, bitmap, GalleryUriCallback(fragment)
        )
    }
}
