/*
 * Holds one therapist's profile details, including orientations, whether payment is required and
 * an optional coupon. The about text, avatar, prices, discount and coupon may be null.
 */
package therapist

import app.coupon.Coupon

data class TherapistProfile(
    val firstName: String,
    val avatarUrl: String?,
    val about: String?,
    val lastName: String,
    val online: Boolean,
    val inSession: Boolean,
    val psychologyScopes: List<String>,
    val specializations: List<String>,
    val orientations: List<String>,
    val rating: Float,
    val reviewCount: Int,
    val pricePerMin: Float?,
    val paymentRequired: Boolean,
    val discountPricePerMin: Float?,
    val discount: Int?,
    val coupon: Coupon?
)
