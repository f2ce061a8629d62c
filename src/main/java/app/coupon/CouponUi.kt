package app.coupon

import androidx.annotation.ColorInt

/**
 * backgroundColor is a parsed color int; image fields stay as strings.
 */
data class CouponUi(
    val deeplink: String,
    @param:ColorInt
    val backgroundColor: Int,
    val backgroundImage: String,
    val discountImage: String,
    val themes: CouponThemes
) {
    val imageUrl get() = backgroundImage
    val secondImageUrl get() = discountImage

    /** The coupon card's name for the light and dark themes. */
    val discount get() = themes
}
