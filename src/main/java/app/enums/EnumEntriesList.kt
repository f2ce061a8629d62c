/*
 * Presents an enum constant array as a read-only list. Membership and index lookups use each
 * constant's ordinal instead of scanning the array. When Java-serialized, the list replaces itself
 * with EnumEntriesSerialized.
 */
package app.enums

import java.io.Serializable
import kotlin.collections.AbstractList

class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {

    override val size: Int get() = entries.size

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun get(index: Int): T {
        // Throws IndexOutOfBoundsException for a negative or too-large index before the array is
        // read.
        checkElementIndex(index, size)
        return entries[index]
    }

    override fun contains(element: T): Boolean {
        // Relies on the array being in ordinal order: a constant with ordinal 2 is found only if
        // entries[2] is that same constant.
        return element.ordinal in entries.indices && entries[element.ordinal] == element
    }

    override fun indexOf(element: T): Int {
        return if (element.ordinal in entries.indices && entries[element.ordinal] == element) element.ordinal else -1
    }

    /**
     * Each constant sits only at its ordinal, so the first and last index are the same.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)

    // Serialized as the enum class only; the constants are looked up again on deserialization.
    @Suppress("unused")
    private fun writeReplace(): Any = EnumEntriesSerialized(entries)
}
