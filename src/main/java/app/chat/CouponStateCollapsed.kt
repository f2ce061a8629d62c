/*
 * CouponState case carrying a Coupon, compared by value as a data class.
 */
package app.chat

import app.coupon.Coupon

data class CouponStateCollapsed(val coupon: Coupon) : CouponState()
