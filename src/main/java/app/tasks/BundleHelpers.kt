/*
 * Turns a Caption into a Bundle, and also acts as a small factory and callback object. It creates
 * container states, forwards e to MediaCodecUtil and builds DRM objects with a fallback when
 * construction fails. apply copies the caption text, then each supported span kind as its own
 * sub-bundle, then every layout field, and finally the bitmap as PNG bytes. The companion holds
 * stateless helpers: code tables that throw NullPointerException for unlisted codes, string and
 * log builders, null and zero guards, and map and cursor shortcuts.
 */
package app.tasks

import analytics.PlaybackEventListener
import android.database.Cursor
import android.graphics.Bitmap
import android.media.UnsupportedSchemeException
import android.os.Bundle
import android.text.Spanned
import android.view.View
import androidx.lifecycle.A_2
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import androidx.media3.exoplayer.drm.g_2
import androidx.media3.exoplayer.drm.h_2
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import app.util.Event
import captions.AnnotationSpan
import captions.Caption
import captions.EmphasisSpan
import captions.SpanBundles
import captions.VerticalTextSpan
import com.google.protobuf.CodedOutputStream
import common.Listeners
import common.Logs
import common.Validation
import containers.ContainerState
import containers.ContainerStateFactory
import conversion.Converter
import io.sentry.ILogger
import io.sentry.Z_2
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.UUID
import kotlin.jvm.internal.Intrinsics
import parsers.DefaultContainerState

class BundleHelpers() : g_2.c_2, androidx.media3.exoplayer.mediacodec.e_2, ContainerStateFactory, Converter, Listeners.Action {
    constructor(type: Int, time: Long, info: PlaybackEventListener.EventInfo?) : this()

    override fun apply(o: Any?): Any? {
        // A non-Caption argument fails this cast with ClassCastException before any bundle is
        // built.
        val caption = o as Caption
        val bundle = Bundle()
        val text = caption.text
        // With null text neither the text nor any span list is written, but the layout fields
        // below are still stored.
        if (text != null) {
            bundle.putCharSequence(Caption.KEY_TEXT, text)
            if (text is Spanned) {
                val spans = ArrayList<Bundle>()
                for (span in text.getSpans(0, text.length, AnnotationSpan::class.java)) {
                    val spanBundle = Bundle()
                    spanBundle.putString(AnnotationSpan.KEY_TEXT, span.text)
                    spanBundle.putInt(AnnotationSpan.KEY_POSITION, span.position)
                    // The second-to-last argument tags the span kind: 1 for annotation, 2 for
                    // emphasis and 3 for vertical text. Vertical text carries no extra fields, so
                    // it passes null.
                    spans.add(SpanBundles.toBundle(text, span, 1, spanBundle))
                }
                for (span in text.getSpans(0, text.length, EmphasisSpan::class.java)) {
                    val spanBundle = Bundle()
                    spanBundle.putInt(EmphasisSpan.KEY_SHAPE, span.shape)
                    spanBundle.putInt(EmphasisSpan.KEY_FILL, span.fill)
                    spanBundle.putInt(EmphasisSpan.KEY_POSITION, span.position)
                    spans.add(SpanBundles.toBundle(text, span, 2, spanBundle))
                }
                for (span in text.getSpans(0, text.length, VerticalTextSpan::class.java)) {
                    spans.add(SpanBundles.toBundle(text, span, 3, null))
                }
                // When no supported spans exist the span list key is left out entirely rather than
                // stored empty.
                if (!spans.isEmpty()) {
                    bundle.putParcelableArrayList(Caption.KEY_SPANS, spans)
                }
            }
        }
        // These fields are written whether or not text or a bitmap is present, so every returned
        // bundle holds them.
        bundle.putSerializable(Caption.KEY_TEXT_ALIGNMENT, caption.textAlignment)
        bundle.putSerializable(Caption.KEY_MULTI_ROW_ALIGNMENT, caption.multiRowAlignment)
        bundle.putFloat(Caption.KEY_LINE, caption.line)
        bundle.putInt(Caption.KEY_LINE_TYPE, caption.lineType)
        bundle.putInt(Caption.KEY_LINE_ANCHOR, caption.lineAnchor)
        bundle.putFloat(Caption.KEY_POSITION, caption.position)
        bundle.putInt(Caption.KEY_POSITION_ANCHOR, caption.positionAnchor)
        bundle.putInt(Caption.KEY_TEXT_SIZE_TYPE, caption.textSizeType)
        bundle.putFloat(Caption.KEY_TEXT_SIZE, caption.textSize)
        bundle.putFloat(Caption.KEY_SIZE, caption.size)
        bundle.putFloat(Caption.KEY_BITMAP_HEIGHT, caption.bitmapHeight)
        bundle.putBoolean(Caption.KEY_WINDOW_COLOR_SET, caption.windowColorSet)
        bundle.putInt(Caption.KEY_WINDOW_COLOR, caption.windowColor)
        bundle.putInt(Caption.KEY_VERTICAL_TYPE, caption.verticalType)
        bundle.putFloat(Caption.KEY_SHEAR_DEGREES, caption.shearDegrees)
        val bitmap = caption.bitmap
        if (bitmap != null) {
            val stream = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument 0 does not reduce the image. The boolean
            // result of compress is passed to b_2.y.
            io.sentry.config.b_2.y(bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream))
            bundle.putByteArray(Caption.KEY_BITMAP, stream.toByteArray())
        }
        return bundle
    }

    override fun createStates(): Array<ContainerState> = arrayOf(DefaultContainerState())

    @Throws(MediaCodecUtil.DecoderQueryException::class)
    override fun e(mimeType: String, secure: Boolean, tunneling: Boolean) = MediaCodecUtil.e(mimeType, secure, tunneling)

    override fun f(uuid: UUID): g_2 {
        // Any failure is wrapped but only logged; a placeholder DRM is returned instead.
        try {
            // Only Exception subclasses are caught, so an Error thrown here still propagates.
            return h_2(uuid)
        } catch (e: UnsupportedSchemeException) {
            UnsupportedDrmException(e)
        } catch (e: Exception) {
            UnsupportedDrmException(e)
        }
        Logs.error("Failed to instantiate a FrameworkMediaDrm for uuid: $uuid.")
        return androidx.media3.exoplayer.drm.e_2()
    }

    override fun invoke(o: Any?) {
        o as PlaybackEventListener
    }

    companion object {
        @JvmStatic
        fun putPair(map: HashMap<String, Int?>, key: String, value: Int?, otherValue: Int, otherKey: String) {
            // When key and otherKey are equal the second put wins, leaving only otherValue under
            // that key.
            map.put(key, value)
            map.put(otherKey, otherValue)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeEntry(map: Map<String, *>, key: String, writer: Z_2, name: String, logger: ILogger) {
            // A key not in the map yields null, which is still written. The name is written before
            // the value.
            val value = map[key]
            writer.c(name)
            writer.f(logger, value)
        }

        @JvmStatic
        fun errorCorrectionLevel(name: String?): Int {
            // Matching is exact and case-sensitive. "L", "M", "Q" and "H" give 1 to 4, null throws
            // NullPointerException, and anything else, such as "l", throws
            // IllegalArgumentException naming the enum constant.
            if (name == null) {
                throw NullPointerException("Name is null")
            }
            if (name == "L") {
                return 1
            }
            if (name == "M") {
                return 2
            }
            if (name == "Q") {
                return 3
            }
            if (name != "H") {
                throw IllegalArgumentException("No enum constant com.google.zxing.qrcode.decoder.ErrorCorrectionLevel."
                        + name)
            }
            return 4
        }

        @JvmStatic
        fun reorderCode(code: Int): Int = when (code) { 1 -> 3; 2 -> 1; 3 -> 2; else -> throw NullPointerException() }

        @JvmStatic
        fun swapCode(code: Int): Int = when (code) { 1 -> 1; 2 -> 0; 3 -> 3; 4 -> 2; else -> throw NullPointerException() }

        @JvmStatic
        fun limitFor(code: Int): Int = when (code) { 1 -> 96; 2 -> 384; 3 -> -1; else -> throw NullPointerException() }

        @JvmStatic
        fun suffixFor(code: Int): String = when (code) {
            1 -> "_as"
            2 -> "_astui"
            3 -> "_astfd"
            4 -> "_asti"
            5 -> "_fs"
            6 -> "_bs"
            else -> throw NullPointerException()
        }

        @JvmStatic
        fun largeLimitFor(code: Int): Int = when (code) { 1 -> 96; 2 -> 512; 3 -> -1; else -> throw NullPointerException() }

        @JvmStatic
        fun intHashStep(value: Int, offset: Int, factor: Int): Int = (value.hashCode() + offset) * factor

        @JvmStatic
        fun protoSizeWithExtras(value: Int, first: Int, second: Int, third: Int): Int =
            CodedOutputStream.w(value) + first + second + third

        @JvmStatic
        fun putAndFindColumn(map: HashMap<String, Int?>, key: String, value: Int?, cursor: Cursor, column: String): Int? {
            // The map is updated before the lookup. getColumnIndex returns -1 for an unknown
            // column, so an absent column gives -1 rather than null.
            map.put(key, value)
            return cursor.getColumnIndex(column)
        }

        @JvmStatic
        fun stringResource(view: View, resId: Int, message: String): String {
            // getString throws Resources.NotFoundException for an id the view's context cannot
            // resolve.
            val string = view.context.getString(resId)
            Intrinsics.checkNotNullExpressionValue(string, message)
            return string
        }

        @JvmStatic
        fun appendLong(text: String, value: Long): String = StringBuilder(text).append(value).toString()

        @JvmStatic
        fun appendLongAndText(builder: StringBuilder, value: Long, text: String): String {
            builder.append(value)
            builder.append(text)
            return builder.toString()
        }

        @JvmStatic
        fun appendFlagAndText(builder: StringBuilder, flag: Boolean, text: String): String {
            builder.append(flag)
            builder.append(text)
            return builder.toString()
        }

        @JvmStatic
        fun builderOfInts(prefix: String, first: Int, middle: String, second: Int, suffix: String): StringBuilder =
            StringBuilder(prefix).append(first).append(middle).append(second).append(suffix)

        @JvmStatic
        fun checkAll(first: Int, second: Int, third: Int, fourth: Int, fifth: Int) {
            // Checks run in parameter order, so if one throws the later values are not checked.
            Validation.check(first)
            Validation.check(second)
            Validation.check(third)
            Validation.check(fourth)
            Validation.check(fifth)
        }

        @JvmStatic
        fun throwForClass(first: Int, second: Int, type: Class<*>?) {
            throw NullPointerException()
        }

        @JvmStatic
        fun requireNonZero(value: Int, message: String?) {
            // Only zero fails. The exception carries message, which may be null.
            if (value == 0) {
                throw NullPointerException(message)
            }
        }

        @JvmStatic
        fun requireNull(value: Any?) {
            // Only null passes. Any object, whatever its type, throws ClassCastException.
            if (value != null) {
                throw ClassCastException()
            }
        }

        @JvmStatic
        fun logWithInt(text: String, value: Int) {
            Logs.log(StringBuilder(text).append(value).toString())
        }

        @JvmStatic
        fun postEvent(text: String, liveData: A_2<Event<String>>) {
            // A new Event wraps text on every call, so posting the same text twice gives two
            // distinct events.
            liveData.k(Event(text))
        }

        @JvmStatic
        fun logWithText(text: String, other: String?) {
            Logs.log(StringBuilder(text).append(other).toString())
        }
    }
}
