/*
 * Parsed light and dark themes; dark stays null when the response has none.
 */
package app.coupon

data class CouponThemes(
    val light: CouponTheme,
    val dark: CouponTheme?
)
