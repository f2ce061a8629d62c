/*
 * Converts a server CouponResponse into the app's Coupon. Name strings become DiscountType and
 * CouponType values, expDate becomes a LocalDateTime, and every color string becomes a color int
 * through Color.parseColor. The private map extension converts one theme; light is always mapped,
 * and dark only when present.
 */
package app.coupon

import android.graphics.Color
import app.response.SERVER_DATE_FORMATTER
import app.response.parseDateTime

class CouponMapper {
fun toCoupon(couponResponse: CouponResponse): Coupon {
    // valueOf throws IllegalArgumentException for a name with no matching DiscountType, so an
    // unknown discount type fails the whole mapping.
    val discountType = DiscountType.valueOf(couponResponse.discountType)
    // Unlike the line above, an unmatched type name falls back to UNKNOWN. The match is exact and
    // case-sensitive.
    val couponType = CouponType.entries.find { it.name == couponResponse.type } ?: CouponType.UNKNOWN

    val expirationDate = parseDateTime(
        couponResponse.expDate,
        SERVER_DATE_FORMATTER
    )

    return with(couponResponse.data) {
        Coupon(
            uuid = couponResponse.uuid,
            expertUuid = couponResponse.expertUuid,
            code = couponResponse.code,
            title = couponResponse.title,
            description = couponResponse.description,
            imageUrl = couponResponse.imageUrl,
            expirationDate = expirationDate,

            hidden = false,

            discountType = discountType,
            discount = couponResponse.discount,

            type = couponType,

            data = CouponUi(
                deeplink = deeplink,
                backgroundColor = Color.parseColor(backgroundColor),
                backgroundImage = backgroundImage,
                discountImage = discountImage,

                themes = CouponThemes(
                    light = themes.light.map(),
                    dark = themes.dark?.map()
                )
            )
        )
    }
}
}

// Parses the theme's color strings into color ints.
private fun CouponThemeResponse.map(): CouponTheme = CouponTheme(
    backgroundColor = Color.parseColor(backgroundColor),
    descriptionTextColor = Color.parseColor(descriptionTextColor),
    expirationTextColor = Color.parseColor(expirationTextColor),
    discountImageSmall = discountImageSmall,
)
