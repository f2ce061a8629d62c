package billing.model

import app.coupon.Coupon

/**
 * The packages on offer with the server's promo flag and the coupon it reports.
 */
data class PackagesResponse(
    val packages: List<PaymentSession>,
    val hasDiscount: Boolean,
    val coupon: Coupon?
)
