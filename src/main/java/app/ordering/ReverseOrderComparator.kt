/*
 * Swaps the arguments to give descending order, and reversed() returns the shared natural-order
 * object.
 */
package app.ordering

internal object ReverseOrderComparator : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int {
        return b.compareTo(a)
    }
    override fun reversed(): Comparator<Comparable<Any?>> {
        return NaturalOrderComparator
    }
}
