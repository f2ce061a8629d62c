/*
 * Glide target that receives the downloaded share image and saves it through the file manager. Via
 * PickedImageFunction it then opens a share sheet for the saved file.
 */
package garrodex.calendar

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.util.State
import app.util.StateSuccess
import storage.FileManager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import dream.api.Dream

class SaveImageTarget(
    private val fragment: DreamVisualizationFragment,
    private val item: State<Dream>
) : CustomTarget<Bitmap>() {
    override fun onLoadFailed(errorDrawable: Drawable?) {
        // Clears the busy flag so the user can tap again after a failed download.
        fragment.isImageLoading = false
    }

    /**
     * Names the file after the dream id, so id 42 gives 42_dream_image.jpeg and repeated saves of
     * one dream reuse that name. The cast to StateSuccess holds because only success states reach
     * this target.
     */
    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {

        (fragment.appRepository.value as FileManager).saveBitmap(
            "${ (item as StateSuccess).value.id}_dream_image.jpeg",
            resource,
            PickedImageFunction(fragment)
        )
    }

    /**
     * No view holds the bitmap, so there is nothing to release here.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
