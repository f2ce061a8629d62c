package app.booking

/**
 * The percentage is stored as a whole number, separate from the per-minute price.
 */
data class DiscountData(
    val fullPricePerMinute: Float,
    val discountPercent: Int,
    val firstBook: Boolean
)
