/*
 * Sealed root for the coupon states, each subclass holding one Coupon.
 */
package app.booking.sheet

sealed class CouponState
