/*
 * Glide target that puts the loaded bitmap into the crop fragment's cutter view.
 */
package app.photo.crop

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition
import net.zennorel.ui.view.CutterImageView

class CutterImageTarget(private val fragment: CropPhotoFragment, view: CutterImageView) :
    ViewTarget<CutterImageView, Bitmap>(view) {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // Writes to fragment.cutterImageView rather than the wrapped view; the fragment passes
        // that same view when it creates the target.
        fragment.cutterImageView.setImageBitmap(resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {

    }
}
