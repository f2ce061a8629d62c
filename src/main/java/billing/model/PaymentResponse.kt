/*
 * Data holder for a flag, session response items and an optional coupon.
 */
package billing.model

import app.coupon.CouponResponse

internal data class PaymentResponse(
    internal val first: Boolean,
    val items: List<SessionResponse>,
    val coupon: CouponResponse?)
