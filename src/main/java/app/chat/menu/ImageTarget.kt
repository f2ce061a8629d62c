/*
 * Glide target for ScaledImageMessageHolder. When a load ends it hides the holder's progress
 * indicator. On success it also puts the drawable into the holder's image view and starts playback
 * if the drawable is an animated GIF.
 */
package app.chat.menu

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ImageTarget(private val holder: ScaledImageMessageHolder) : CustomTarget<Drawable>() {
    /**
     * Nothing is reset on clear; the holder blanks the image view itself when a new bind changes
     * the URL.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}

    @SuppressLint("CheckResult")
    override fun onLoadFailed(errorDrawable: Drawable?) {
        holder.progressIndicator.visibility = View.GONE
    }

    @SuppressLint("CheckResult")
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        holder.progressIndicator.visibility = View.GONE

        holder.imageView.setImageDrawable(resource)

        // Включаем отрисовку гифки, если это она.
        if(resource is GifDrawable) {
            resource.start()
        }
    }
}
