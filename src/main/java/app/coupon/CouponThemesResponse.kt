/*
 * Theme pair as received; light is required and dark may be absent.
 */
package app.coupon

data class CouponThemesResponse(
    val light: CouponThemeResponse,
    val dark: CouponThemeResponse?
)
