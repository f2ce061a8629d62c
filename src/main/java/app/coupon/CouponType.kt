/*
 * Ordinals follow declaration order: TOPUP_BONUS is 0 and UNKNOWN is 1.
 */
package app.coupon

/**
 * The kind of coupon; names the app does not know become UNKNOWN.
 */
enum class CouponType {
    TOPUP_BONUS,
    UNKNOWN
}
