/*
 * Receives a Glide-loaded bitmap, writes it through the file manager under the given name, and
 * opens a share sheet for the saved Uri with an image type.
 */
package app.birthdata

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.di.ServiceLocator
import app.util.showShareSheet
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import net.zennorel.App

/**
 * Saves the loaded horoscope image under name and opens the share sheet for it.
 */
class ShareBitmapTarget(
    private val fragment: HoroscopeFragment,
    private val name: String
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        ServiceLocator.getFileManager(fragment.requireContext().applicationContext as App)
            .saveBitmap(name, resource) { uri -> showShareSheet(uri, fragment, "image/*") }
    }

    /**
     * This target keeps no reference to the bitmap, so clearing needs no work.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
