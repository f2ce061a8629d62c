/*
 * Holds a therapist profile as one immutable value: identity, presence flags, descriptive lists,
 * rating, pricing and an optional nested CouponResponse.
 */
package app.therapist.dto

import app.coupon.CouponResponse

/**
 * Names, license number, both flags and the three lists are required; all other fields accept
 * null.
 */
data class TherapistProfileResponse(
    val userUuid: String?,
    val avatarUrl: String?,
    val firstName: String,
    val lastName: String,
    val online: Boolean,
    val inSession: Boolean,
    val about: String?,
    val licenseNumber: String,
    val psychologyScopes: List<String>,
    val specializations: List<String>,
    val orientations: List<String>,
    val rating: Float?,
    val reviewCount: Int?,
    val pricePerMin: Float?,
    val paymentRequired: Boolean?,
    val discountPricePerMin: Float?,
    val discount: Int?,
    val coupon: CouponResponse?,
)
