/*
 * Small static string and inflation helpers. The checked ones throw NullPointerException, naming
 * the message, when the platform call returns null.
 */
package app.helpers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.Arrays
import kotlin.jvm.internal.Intrinsics

/**
 * The helpers the app calls from the merged holder whose other members, library internals under
 * shrunk names, stay in the left-out ConstantMappers.kt.
 */
class ConstantMappers {

    companion object {
        /**
         * A null second is appended as the text "null", so ("a", null) gives "anull".
         */
        @JvmStatic
        fun concatPair(first: String, second: String?): String = StringBuilder(first).append(second).toString()

        @JvmStatic
        fun inflate(parent: ViewGroup, layout: Int, root: ViewGroup?, attach: Boolean, message: String): View {
            // root and attach reach LayoutInflater unchanged: with attach true and a root given,
            // the returned view is root rather than the inflated layout.
            val view = LayoutInflater.from(parent.context).inflate(layout, root, attach)
            Intrinsics.checkNotNullExpressionValue(view, message)
            return view
        }

        /**
         * Only forwards to inflate with the same arguments.
         */
        @JvmStatic
        fun inflateView(parent: ViewGroup, layout: Int, root: ViewGroup?, attach: Boolean, message: String): View =
            inflate(parent, layout, root, attach, message)

        /**
         * ("x", 5, null) gives "x5null", since a null suffix is appended as text.
         */
        @JvmStatic
        fun concatIntSuffix(prefix: String, number: Int, suffix: String?): String =
            StringBuilder(prefix).append(number).append(suffix).toString()

        // Formats with only the first `count` arguments.
        @JvmStatic
        fun formatArgs(args: Array<out Any?>, count: Int, format: String, message: String): String {
            // count smaller than args.size truncates, and a larger count pads with nulls, which
            // format prints as "null"; negative count throws.
            val formatted = java.lang.String.format(format, *Arrays.copyOf(args, count))
            Intrinsics.checkNotNullExpressionValue(formatted, message)
            return formatted
        }
    }
}
