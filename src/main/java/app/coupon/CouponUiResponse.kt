/*
 * Bundles a coupon's deeplink, background colour and images, and its theme settings.
 */
package app.coupon

data class CouponUiResponse(
    val deeplink: String,
    val backgroundColor: String,
    val backgroundImage: String,
    val discountImage: String,
    val themes: CouponThemesResponse
)
