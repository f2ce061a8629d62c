/*
 * Raw coupon as the server sends it; dates, enum names and colors stay strings until CouponMapper
 * converts them.
 */
package app.coupon

data class CouponResponse(
    val uuid: String,
    val expertUuid: String?,
    val code: String,
    val title: String,
    val description: String,
    val imageUrl: String?,
    val expDate: String,
    val discountType: String,
    val discount: Int,
    val type: String,
    val data: CouponUiResponse
)
