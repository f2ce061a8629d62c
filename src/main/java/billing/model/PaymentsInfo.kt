/*
 * Data holder for a promo flag, payment sessions and an optional coupon.
 */
package billing.model

import app.coupon.Coupon

internal data class PaymentsInfo(
    internal val promo: Boolean,
    val items: List<PaymentSession>,
    val coupon: Coupon?)
