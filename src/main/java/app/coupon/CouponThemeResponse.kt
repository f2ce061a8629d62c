/*
 * One theme as received, with colors still strings for Color.parseColor to read.
 */
package app.coupon

data class CouponThemeResponse(
    val backgroundColor: String,
    val descriptionTextColor: String,
    val expirationTextColor: String,
    val discountImageSmall: String
)
