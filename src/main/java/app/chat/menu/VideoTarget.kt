package app.chat.menu

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View

/**
 * Receives the thumbnail for VideoMessageHolder. The play icon appears only after a picture
 * arrives.
 */
class VideoTarget(private val holder: VideoMessageHolder) : V2.c_2<Drawable>() {
    override fun l(placeholder: Drawable?) {}

    @SuppressLint("CheckResult")
    override fun g(errorDrawable: Drawable?) {
        // On failure both stay hidden, so no play icon sits over an empty frame.
        holder.progressIndicator.visibility = View.GONE
        holder.playIcon.visibility = View.GONE
    }

    @SuppressLint("CheckResult")
    override fun j(resource: Drawable, transition: W2.d_2<in Drawable>?) {
        holder.progressIndicator.visibility = View.GONE
        holder.playIcon.visibility = View.VISIBLE

        holder.imageView.setImageDrawable(resource)

        // Включаем отрисовку гифки, если это она.
        if(resource is P2.c_2) {
            resource.start()
        }
    }
}
