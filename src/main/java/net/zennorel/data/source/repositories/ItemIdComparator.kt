package net.zennorel.data.source.repositories

import java.util.Comparator
import com.android.billingclient.api.ProductDetails

// Orders products by their one-time price; products without one come first.
class ItemIdComparator : Comparator<ProductDetails> {
    override fun compare(o1: ProductDetails, o2: ProductDetails): Int {
        // compareValues treats null as smaller than any price, so products without one-time offer
        // details sort before the rest.
        return compareValues(o1.oneTimePurchaseOfferDetails?.priceAmountMicros, o2.oneTimePurchaseOfferDetails?.priceAmountMicros)
    }
}
