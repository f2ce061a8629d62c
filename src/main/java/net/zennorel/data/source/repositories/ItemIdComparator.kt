package net.zennorel.data.source.repositories

import java.util.Comparator
import purchases.PurchaseRecord

// Orders records by receipt id; records without a receipt come first.
class ItemIdComparator<T> : Comparator<PurchaseRecord> {
    override fun compare(o1: PurchaseRecord, o2: PurchaseRecord): Int {
        // compareValues treats null as smaller than any id, so records whose receipt or receipt id
        // is null sort before the rest.
        return compareValues(o1.receipt?.id, o2.receipt?.id)
    }
}
