/*
 * Glide target for a camera bitmap: once loaded, the bitmap goes to the fragment's repository to
 * be saved under key, and CameraUriCallback receives the resulting Uri.
 */
package garrodex.calendar

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class CameraBitmapTarget(
    private val key: String,
    private val fragment: GarrodexFragment
) : CustomTarget<Bitmap>() {
    override fun onLoadCleared(placeholder: Drawable?) {
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // Only a failure clears the flag here; on success the flag stays set and control passes to
        // the saveBitmap callback.
        fragment.isImageLoading = false
    }

    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
        fragment.repository.value.saveBitmap(
            key, bitmap, CameraUriCallback(fragment)
        )
    }
}
