/*
 * Groups stateless static helpers: fixed code-to-value tables, string building, one-element
 * provider iterators, arithmetic steps, a view inflater and an int writer. Most tables throw
 * NullPointerException for any code they do not list, while mapLevel, mapCodeAlt and
 * cacheLocationName return a default instead. The instance offers no states and its action only
 * casts its argument. No method keeps shared state, so the helpers can be called in any order.
 */
package app.helpers

import analytics.PlaybackEventListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import billing.PurchaseResender
import buttons.ButtonTextState
import com.google.android.gms.internal.play_billing.U_2
import common.Listeners
import containers.ContainerState
import containers.ContainerStateFactory
import encoding.DataWriter
import java.util.Arrays
import java.util.Locale
import java.util.ServiceConfigurationError
import kotlin.jvm.internal.Intrinsics
import output.ResultSink
import providers.DefaultPurchasesState
import providers.DefaultServiceHandler
import purchases.PurchasesState
import services.ServiceHandler

class ConstantMappers(info: PlaybackEventListener.EventInfo?, name: String?, start: Long, end: Long) : ContainerStateFactory, Listeners.Action {

    override fun createStates(): Array<ContainerState> = emptyArray()

    override fun invoke(o: Any?) {
        // The cast is the whole action: it fails for any argument that is not a
        // PlaybackEventListener, including null, and does nothing else.
        o as PlaybackEventListener
    }

    companion object {
        @JvmStatic
        fun writeAndResend(state: ButtonTextState, sink: ResultSink, resendSink: ResultSink) {
            // The text is delivered before the resend starts, so sink receives it even if
            // PurchaseResender.resend then throws.
            sink.deliver(state.text())
            PurchaseResender.resend(resendSink)
        }

        @JvmStatic
        fun throwNull(value: Any?) {
            throw NullPointerException()
        }

        @JvmStatic
        fun concat(first: String, second: String?): String = StringBuilder(first).append(second).toString()

        @JvmStatic
        fun clockName(clock: Int): String = when (clock) { 1 -> "BASE"; 2 -> "REALTIME"; else -> throw NullPointerException() }
        @JvmStatic
        fun typeFor(type: Int): Int = when (type) { 1 -> 1; 2 -> 2; else -> throw NullPointerException() }
        @JvmStatic
        fun durationFor(code: Int): Long = when (code) { 1 -> 0L; 2 -> 1L; 3 -> 2L; 4 -> 3L; 5 -> 4L; else -> throw NullPointerException() }
        @JvmStatic
        fun clampLevel(n: Int): Int = when (n) { 1 -> 1; 2 -> 2; 3 -> 3; 4 -> 4; else -> throw NullPointerException() }
        @JvmStatic
        fun colorFor(code: Int): Int = when (code) { 1 -> -16711936; 2 -> -16776961; 3 -> -65536; else -> throw NullPointerException() }
        /**
         * Unknown values map to 0 here instead of throwing, so mapLevel(3) is 4 while mapLevel(9)
         * and mapLevel(-1) are 0.
         */
        @JvmStatic
        fun mapLevel(value: Int): Int = when (value) { 0 -> 1; 1 -> 2; 2 -> 3; 3 -> 4; 4 -> 5; else -> 0 }
        @JvmStatic
        fun mapCodeAlt(n: Int): Int = when (n) { 0 -> 1; 1 -> 2; 2 -> 3; 3 -> 4; 4 -> 5; else -> 0 }
        /**
         * The fallback is the four-letter string "null", not a null reference.
         */
        @JvmStatic
        fun cacheLocationName(location: Int): String = when (location) { 1 -> "MEMORY"; 2 -> "DISK"; 3 -> "NETWORK"; else -> "null" }
        @JvmStatic
        fun comparisonName(type: Int): String = when (type) { 1 -> "UNKNOWN_COMPARISON_TYPE"; 2 -> "LESS_THAN"; 3 -> "GREATER_THAN"; 4 -> "EQUAL"; 5 -> "BETWEEN"; else -> throw NullPointerException() }
        /**
         * Each call builds a new DefaultServiceHandler in a one-element list. Anything thrown
         * while building it is rethrown as ServiceConfigurationError, keeping its message and
         * cause.
         */
        @JvmStatic
        fun loadProviders(): Iterator<*> = try { Arrays.asList<ServiceHandler>(DefaultServiceHandler()).iterator() } catch (e: Throwable) { throw ServiceConfigurationError(e.message, e) }
        @JvmStatic
        fun loadOtherProviders(): Iterator<*> = try { Arrays.asList<PurchasesState>(DefaultPurchasesState()).iterator() } catch (e: Throwable) { throw ServiceConfigurationError(e.message, e) }

        @JvmStatic
        fun scaleAndShift(value: Float, origin: Float, scale: Float, shift: Float): Float = (value - origin) * scale + shift

        @JvmStatic
        fun billingSizeWithExtras(value: Int, first: Int, second: Int): Int = U_2.x(value) + first + second

        /**
         * Int arithmetic wraps on overflow. "a" hashes to 97, so offset 1 and factor 31 give 98 *
         * 31 = 3038.
         */
        @JvmStatic
        fun stringHashStep(text: String, offset: Int, factor: Int): Int = (text.hashCode() + offset) * factor

        @JvmStatic
        fun inflate(parent: ViewGroup, layout: Int, root: ViewGroup?, attach: Boolean, message: String): View {
            // parent only supplies the context. When attach is true and root is non-null, inflate
            // returns root rather than the new layout's top view.
            val view = LayoutInflater.from(parent.context).inflate(layout, root, attach)
            Intrinsics.checkNotNullExpressionValue(view, message)
            return view
        }

        @JvmStatic
        fun fromEnd(list: List<*>, offset: Int): Any? = list[list.size - offset]

        @JvmStatic
        fun appendDebugLabel(view: RecyclerView, builder: StringBuilder): String {
            builder.append(view.D())
            return builder.toString()
        }

        @JvmStatic
        fun appendNumber(text: String, number: Int): String = StringBuilder(text).append(number).toString()

        @JvmStatic
        fun wrapNumber(prefix: String, number: Int, suffix: String?): String =
            StringBuilder(prefix).append(number).append(suffix).toString()

        @JvmStatic
        fun join(first: String?, second: String?): String = first + second

        @JvmStatic
        fun concatFive(first: String, second: String?, third: String?, fourth: String?, fifth: String?): String =
            StringBuilder(first).append(second).append(third).append(fourth).append(fifth).toString()

        @JvmStatic
        fun toLowerCaseChecked(locale: Locale?, localeMessage: String, text: String, targetLocale: Locale, resultMessage: String): String {
            // Each check throws with its own message when the value is null, so a null locale
            // fails before any lowering. The lowering itself uses targetLocale.
            Intrinsics.checkNotNullExpressionValue(locale, localeMessage)
            val lower = text.lowercase(targetLocale)
            Intrinsics.checkNotNullExpressionValue(lower, resultMessage)
            return lower
        }

        // Formats with only the first `count` arguments.
        @JvmStatic
        fun formatFirst(args: Array<Any?>, count: Int, format: String, message: String): String {
            // Arrays.copyOf pads the copy with nulls when count exceeds args.size. A negative
            // count throws NegativeArraySizeException.
            val formatted = java.lang.String.format(format, *Arrays.copyOf(args, count))
            Intrinsics.checkNotNullExpressionValue(formatted, message)
            return formatted
        }

        @JvmStatic
        fun builderOfFive(first: String, second: String?, third: String?, fourth: String?, fifth: String?): StringBuilder =
            StringBuilder(first).append(second).append(third).append(fourth).append(fifth)

        @JvmStatic
        fun writeFourInts(writer: DataWriter, first: Int, second: Int, third: Int, fourth: Int) {
            // Values are written in parameter order, so a reader must read the four ints back in
            // that order.
            writer.writeInt(first)
            writer.writeInt(second)
            writer.writeInt(third)
            writer.writeInt(fourth)
        }
    }
}
