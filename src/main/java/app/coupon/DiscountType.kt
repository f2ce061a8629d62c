package app.coupon

enum class DiscountType {
    PERCENT
}
