/*
 * Uses the deprecated GlideModule interface, which is why the deprecation warning is suppressed.
 * Modules of that kind are declared in manifest metadata rather than found by annotation
 * processing.
 */
package app.svg

import android.content.Context
import android.graphics.drawable.PictureDrawable
import app.image.SvgPictureTranscoder
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.GlideModule
import com.caverock.androidsvg.SVG
import java.io.InputStream

/**
 * Lets Glide load SVG images as PictureDrawable: a stream is decoded to an SVG, which is drawn
 * into a picture.
 */
@Suppress("DEPRECATION")
class SvgModule : GlideModule {

    override fun applyOptions(context: Context, builder: GlideBuilder) = Unit

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // append places the decoder after any InputStream decoders already registered. No other
        // decoder shown here produces an SVG, so the order does not change which decoder runs.
        registry.register(SVG::class.java, PictureDrawable::class.java, SvgPictureTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgDecoder())
    }
}
