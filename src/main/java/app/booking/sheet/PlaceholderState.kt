/*
 * Singleton CouponState case that holds no coupon data.
 */
package app.booking.sheet

object PlaceholderState : CouponState()
