/*
 * Glide gives it every InputStream bound for an SVG, since handles always answers true. decode
 * parses the whole stream with AndroidSVG, ignores the requested width and height, and wraps the
 * SVG in a SimpleResource.
 */
package app.svg

import com.bumptech.glide.load.Option
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.PreserveAspectRatio
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

/**
 * Decodes an SVG document for Glide; [PRESERVE_ASPECT_RATIO] set on a request replaces the
 * document's own aspect-ratio rule.
 */
class SvgDecoder : ResourceDecoder<InputStream, SVG> {

    override fun handles(source: InputStream, options: Options): Boolean = true

    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<SVG>? {
        try {
            val svg = SVG.getFromInputStream(source)
            options.get(PRESERVE_ASPECT_RATIO)?.let { svg.documentPreserveAspectRatio = it }
            return SimpleResource(svg)
        } catch (e: SVGParseException) {
            // A parse error is rethrown as the IOException that decode declares, so Glide reports
            // a failed load.
            throw IOException("Cannot load SVG from stream", e)
        }
    }

    companion object {
        /**
         * Option.memory keeps this option out of the disk cache key. The key string must stay
         * unique among Glide options.
         */
        val PRESERVE_ASPECT_RATIO: Option<PreserveAspectRatio> =
            Option.memory("app.svg.SvgDecoder.PreserveAspectRatio")
    }
}
