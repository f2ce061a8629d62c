/*
 * State for a collapsed coupon; equality compares the held coupon.
 */
package app.booking.sheet

import app.coupon.Coupon

data class CouponStateCollapsed(val coupon: Coupon) : CouponState()
