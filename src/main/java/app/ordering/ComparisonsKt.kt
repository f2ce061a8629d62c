/*
 * Compares two optional comparables with nulls first, and hands out the one shared natural-order
 * comparator cast to the caller's type.
 */
package app.ordering

// Nulls sort before any non-null value.
fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
    // The same reference, including both null, counts as equal before any null check.
    if (a === b) {
        return 0
    }
    if (a == null) {
        return -1
    }
    if (b == null) {
        return 1
    }
    return (a as Comparable<T>).compareTo(b)
}

fun <T : Comparable<T>> naturalOrder(): Comparator<T> {
    @Suppress("UNCHECKED_CAST")
    return NaturalOrderComparator as Comparator<T>
}
