/*
 * Switches the target ImageView's layer type when a picture-drawable request finishes: software
 * rendering on success, no layer on failure. Each callback casts the target to ImageViewTarget and
 * its view to ImageView, so requests into other targets throw. Returning false leaves Glide to set
 * the resource or error drawable itself.
 */
package app.image

import android.graphics.drawable.PictureDrawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target

class PictureLayerListener : RequestListener<PictureDrawable> {

    override fun onResourceReady(
        resource: PictureDrawable,
        model: Any,
        target: Target<PictureDrawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean = with((target as ImageViewTarget<*>).view as ImageView) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<PictureDrawable>,
        isFirstResource: Boolean,
    ): Boolean = with((target as ImageViewTarget<*>).view as ImageView) {
        setLayerType(View.LAYER_TYPE_NONE, null)
        false
    }

}
