/*
 * Glide target for VideoMessageHolder that finishes a thumbnail load. Both outcomes hide the
 * spinner. On success it shows the play icon and the drawable and starts a GIF; on failure the
 * play icon stays hidden.
 */
package app.chat.menu

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class VideoTarget(private val holder: VideoMessageHolder) : CustomTarget<Drawable>() {
    /**
     * Nothing is undone on clear; VideoMessageHolder blanks the view itself when a rebind changes
     * the URL.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}

    @SuppressLint("CheckResult")
    override fun onLoadFailed(errorDrawable: Drawable?) {
        holder.progressIndicator.visibility = View.GONE
        holder.playIcon.visibility = View.GONE
    }

    @SuppressLint("CheckResult")
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        holder.progressIndicator.visibility = View.GONE
        holder.playIcon.visibility = View.VISIBLE

        holder.imageView.setImageDrawable(resource)

        // Включаем отрисовку гифки, если это она.
        if(resource is GifDrawable) {
            resource.start()
        }
    }
}
