package app.chat.menu

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View

/**
 * Passed to request.into by ScaledImageMessageHolder. It writes the result straight into that
 * holder's views.
 */
class ImageTarget(private val holder: ScaledImageMessageHolder) : V2.c_2<Drawable>() {
    override fun l(placeholder: Drawable?) {}

    @SuppressLint("CheckResult")
    override fun g(errorDrawable: Drawable?) {
        // Failure only hides the progress. imageView keeps what it had, which is null after a URL
        // change.
        holder.progressIndicator.visibility = View.GONE
    }

    @SuppressLint("CheckResult")
    override fun j(resource: Drawable, transition: W2.d_2<in Drawable>?) {
        holder.progressIndicator.visibility = View.GONE

        holder.imageView.setImageDrawable(resource)

        // Включаем отрисовку гифки, если это она.
        if(resource is P2.c_2) {
            resource.start()
        }
    }
}
