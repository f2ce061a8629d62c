/*
 * Carries the full per-minute price, the discount percent and a first-booking flag.
 */
package app.booking

data class DiscountData(
    val fullPricePerMinute: Float,
    val discountPercent: Int,
    val firstBook: Boolean
) {
    /**
     * A zero or negative percent counts as no discount.
     */
    val hasDiscount get() = discountPercent > 0
    val percent get() = discountPercent
    val pricePerMinute get() = fullPricePerMinute
}
