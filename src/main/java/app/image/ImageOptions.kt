/*
 * Scales images to fill the view and crops the overflow around the centre.
 */
package app.image

import com.bumptech.glide.request.RequestOptions

/**
 * The Glide options the avatar lists load with.
 */
object ImageOptions {
    fun defaultOptions(): RequestOptions = RequestOptions.centerCropTransform()
}
