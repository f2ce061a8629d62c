/*
 * State for an expanded coupon; equality compares the held coupon.
 */
package app.booking.sheet

import app.coupon.Coupon

data class CouponStateExpanded(val coupon: Coupon) : CouponState()
