package app.coupon

enum class CouponType {
    TOPUP_BONUS,
    UNKNOWN
}
