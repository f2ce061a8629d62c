/*
 * Turns a decoded SVG into a Glide PictureDrawable resource by rendering the SVG into a Picture,
 * wrapping it in a drawable and then in a SimpleResource; the options are never read.
 */
package app.image

import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG

class SvgPictureTranscoder : ResourceTranscoder<SVG, PictureDrawable> {

    override fun transcode(
        toTranscode: Resource<SVG>,
        options: Options
    ): Resource<PictureDrawable> {
        val svg = toTranscode.get()

        val picture = svg.renderToPicture()

        val drawable = PictureDrawable(picture)
        return SimpleResource(drawable)
    }
}
