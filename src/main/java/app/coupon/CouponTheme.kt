/*
 * One parsed coupon card theme, with its colors held as color ints from Color.parseColor.
 */
package app.coupon

import androidx.annotation.ColorInt

data class CouponTheme(
    @param:ColorInt
    val backgroundColor: Int,
    @param:ColorInt
    val descriptionTextColor: Int,
    @param:ColorInt
    val expirationTextColor: Int,
    val discountImageSmall: String,
)
