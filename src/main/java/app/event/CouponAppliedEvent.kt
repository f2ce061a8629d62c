/*
 * AnalyticsEvent carrying a coupon; data class equality compares that coupon.
 */
package app.event

import app.coupon.Coupon

data class CouponAppliedEvent(val coupon: Coupon): AnalyticsEvent()
