package app.coupon

import java.time.LocalDateTime

/**
 * Domain model of a coupon; colors are already parsed ints and expirationDate is already parsed,
 * unlike CouponResponse.
 */
data class Coupon(
    val uuid: String,
    val expertUuid: String?,

    val code: String,
    val title: String,
    val description: String,
    val imageUrl: String?,
    val expirationDate: LocalDateTime,

    val discountType: DiscountType,
    val discount: Int,

    val type: CouponType,

    val data: CouponUi,

    var hidden: Boolean = false,
) {
    // A minimised coupon is a hidden one.
    var isMinimized: Boolean
        get() = hidden
        set(value) { hidden = value }

    // The discount's amount as the chat screen's coupon label reads it
    val value: Int get() = discount
}
