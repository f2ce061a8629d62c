/*
 * Glide target for an ImageMessageHolder. It hides the holder's loader on success or failure, sets
 * the loaded drawable on its imageView and starts it when it is a GIF. Clearing the load leaves
 * the view untouched.
 */
package app.chat.menu

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class VideoThumbnailTarget(val holder: ImageMessageHolder) : CustomTarget<Drawable>() {
  override fun onLoadFailed(drawable: Drawable?) {
    holder.progressIndicator.visibility = View.GONE
  }

  override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
    holder.progressIndicator.visibility = View.GONE
    holder.imageView.setImageDrawable(resource)
    if (resource is GifDrawable) resource.start()
  }

  override fun onLoadCleared(placeholder: Drawable?) = Unit
}
