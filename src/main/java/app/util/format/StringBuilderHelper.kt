/*
 * Collects static helpers exposed to Java through @JvmStatic: string and StringBuilder
 * concatenation, mappings from small integer codes to names or other codes, map and Bundle
 * fillers, and a size sum built on CodedOutputStream. The class itself implements r_2 and j_2.a_2
 * and returns a one-element array of V0.a_2 from b. No helper keeps state between calls.
 */
package app.util.format

import Q0.n_2
import Q0.r_2
import a3.h_2
import app.di.Result
import android.net.Uri
import android.os.Bundle
import androidx.datastore.preferences.protobuf.CodedOutputStream
import androidx.fragment.app.Fragment
import com.google.firebase.encoders.FieldDescriptor
import org.xml.sax.Attributes
import s0.j_2
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class StringBuilderHelper(
    intValue: Int,
    longValue: Long,
    listener: z0.b_2.a_2,
) : r_2, j_2.a_2<z0.b_2> {

    override fun b(): Array<n_2> = arrayOf(V0.a_2())

    override fun invoke(event: z0.b_2) {
    }

    companion object {
        /**
         * Adds the three ints to the value CodedOutputStream.w gives for value, with ordinary Int
         * wraparound on overflow.
         */
        @JvmStatic
        fun computeSizePlus(value: Int, first: Int, second: Int, third: Int): Int =
            CodedOutputStream.w(value) + first + second + third

        /**
         * A null argument appears as the text null, so (null, "a", "b") gives "nullab".
         */
        @JvmStatic
        fun concat3(first: String?, second: String?, third: String?): String =
            "$first$second$third"

        /**
         * Codes 1 to 7 map to names, and any other code throws NullPointerException instead of
         * returning a default.
         */
        @JvmStatic
        fun matchTypeName(matchType: Int): String = when (matchType) {
            1 -> "UNKNOWN_MATCH_TYPE"
            2 -> "REGEXP"
            3 -> "BEGINS_WITH"
            4 -> "ENDS_WITH"
            5 -> "PARTIAL"
            6 -> "EXACT"
            7 -> "IN_LIST"
            else -> throw NullPointerException()
        }

        /**
         * Shifts 0 through 4 up by one, so index 2 gives 3, and every other index, negatives
         * included, gives 0.
         */
        @JvmStatic
        fun indexToCode(index: Int): Int = when (index) {
            0 -> 1
            1 -> 2
            2 -> 3
            3 -> 4
            4 -> 5
            else -> 0
        }

        /**
         * Only 4 and 5 give true, and 1 to 3 give false. Values outside 1 to 5 throw
         * NullPointerException.
         */
        @JvmStatic
        fun isTypeFourOrFive(type: Int): Boolean = when (type) {
            1, 2, 3 -> false
            4 -> true
            5 -> true
            else -> throw NullPointerException()
        }

        /**
         * Codes 1 to 6 map to fixed strings, and any other code throws NullPointerException.
         */
        @JvmStatic
        fun metricName(metric: Int): String = when (metric) {
            1 -> "_fstec"
            2 -> "_fsntc"
            3 -> "_tsns"
            4 -> "_fr_tot"
            5 -> "_fr_slo"
            6 -> "_fr_fzn"
            else -> throw NullPointerException()
        }

        /**
         * Multiplies before dividing, with integer division truncating toward zero, so (7, 3, 2,
         * 1) gives 21 / 2 + 1 = 11. A zero denominator throws ArithmeticException.
         */
        @JvmStatic
        fun scaleAndOffset(value: Int, numerator: Int, denominator: Int, offset: Int): Int =
            value * numerator / denominator + offset

        /**
         * Resolves the attribute's local name through h_2.f_2.a and returns the ordinal of the
         * constant it yields.
         */
        @JvmStatic
        fun attributeOrdinal(attributes: Attributes, index: Int): Int =
            h_2.f_2.a(attributes.getLocalName(index)).ordinal

        @JvmStatic
        fun successOf(companion: Result.Companion, unit: Unit): Result.Success<Unit> =
            Result.Success(unit)

        /**
         * Returns a fresh Bundle holding the single key and value pair.
         */
        @JvmStatic
        fun bundleWithString(key: String?, value: String?): Bundle {
            val bundle = Bundle()
            bundle.putString(key, value)
            return bundle
        }

        /**
         * Adds w5.a_2 built from tag as a property on the caller's builder, then builds.
         */
        @JvmStatic
        fun fieldWithTag(tag: Int, builder: FieldDescriptor.Builder): FieldDescriptor =
            builder.withProperty(w5.a_2(tag)).build()

        /**
         * For example, ("size ", 3, "x", 4) gives "size 3x4", and a null separator appends "null".
         */
        @JvmStatic
        fun joinAlternating(prefix: String, first: Int, separator: String?, second: Int): String =
            StringBuilder(prefix).append(first).append(separator).append(second).toString()

        @JvmStatic
        fun appendUri(prefix: String, uri: Uri?): String =
            StringBuilder(prefix).append(uri).toString()

        @JvmStatic
        fun appendFragment(prefix: String, fragment: Fragment?, suffix: String?): String =
            StringBuilder(prefix).append(fragment).append(suffix).toString()

        @JvmStatic
        fun buildConcat3(prefix: String, middle: String?, suffix: String?): String =
            StringBuilder(prefix).append(middle).append(suffix).toString()

        /**
         * Appends to the caller's builder, which stays changed after the returned string is taken.
         */
        @JvmStatic
        fun appendIntAndString(builder: StringBuilder, value: Int, suffix: String?): String {
            builder.append(value)
            builder.append(suffix)
            return builder.toString()
        }

        @JvmStatic
        fun appendTwoStrings(builder: StringBuilder, first: String?, second: String?): String {
            builder.append(first)
            builder.append(second)
            return builder.toString()
        }

        /**
         * Only the first count args are formatted. copyOf pads with nulls when count exceeds the
         * array length and throws on a negative count.
         */
        @JvmStatic
        fun formatLocalized(args: Array<Any?>, count: Int, locale: Locale?, format: String, message: String): String {
            val result = String.format(locale, format, *args.copyOf(count))
            return result
        }

        @JvmStatic
        fun builderOf(text: String?): StringBuilder = StringBuilder().append(text)

        @JvmStatic
        fun builderOfTwo(first: String?, second: String?): StringBuilder =
            StringBuilder().append(first).append(second)

        @JvmStatic
        fun builderOfThree(first: String, second: String?, third: String?): StringBuilder =
            StringBuilder(first).append(second).append(third)

        /**
         * Puts list under key, replacing any earlier entry, then returns a new list with the given
         * capacity that already holds first. The new list is not added to the map.
         */
        @JvmStatic
        fun putAndStartList(
            key: Int,
            map: HashMap<Any?, Any?>,
            list: ArrayList<Any?>?,
            capacity: Int,
            first: String?,
        ): ArrayList<Any?> {
            map[key] = list
            val newList = ArrayList<Any?>(capacity)
            newList.add(first)
            return newList
        }

        /**
         * If both keys are equal, the second value overwrites the first.
         */
        @JvmStatic
        fun putTwo(firstValue: Int, map: HashMap<Any?, Any?>, firstKey: String?, secondValue: Int, secondKey: String?) {
            map[firstKey] = firstValue
            map[secondKey] = secondValue
        }

        /**
         * Throws NullPointerException whatever the arguments, so a call never returns normally.
         */
        @JvmStatic
        fun throwNull(value: Any?, first: Int, second: Int, third: Int) {
            throw NullPointerException()
        }

        /**
         * Appends the four strings in order and returns nothing, so callers read the result from
         * their own builder.
         */
        @JvmStatic
        fun appendFour(builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String?) {
            builder.append(first)
            builder.append(second)
            builder.append(third)
            builder.append(fourth)
        }
    }
}
