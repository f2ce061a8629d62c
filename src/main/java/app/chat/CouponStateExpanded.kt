/*
 * CouponState case wrapping a Coupon, with data-class equality and copy.
 */
package app.chat

import app.coupon.Coupon

data class CouponStateExpanded(val coupon: Coupon) : CouponState()
