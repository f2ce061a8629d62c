/*
 * Orders Dream items newest first by comparing their dates in reverse.
 */
package net.zennorel.data.source.repositories

import dream.api.Dream

internal class DescendingComparator<T> : Comparator<Dream> {
    override fun compare(o1: Dream, o2: Dream): Int {
        return compareValues(o2.date, o1.date)
    }
}
