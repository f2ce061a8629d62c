/*
 * Glide target that delivers an image into an ImageMessageViewHolder and hides its loader on
 * success or failure.
 */
package app.chat.menu

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ImageMessageTarget(val holder: ImageMessageViewHolder) : CustomTarget<Drawable>() {
  override fun onLoadFailed(drawable: Drawable?) {
    holder.progressIndicator.visibility = View.GONE
  }

  override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
    holder.progressIndicator.visibility = View.GONE
    holder.imageView.setImageDrawable(resource)
    // A custom target does not start animations itself, so without this call a GIF would stay on
    // its first frame.
    if (resource is GifDrawable) resource.start()
  }

  override fun onLoadCleared(placeholder: Drawable?) = Unit
}
