/*
 * Immutable therapist listing value, with optional PresentationData and optional price, discount
 * and rating figures.
 */
package app.therapist.dto

import therapist.PresentationData

/**
 * Here about and uuid are required, while licenseNumber may be null.
 */
data class TherapistResponse(
    val firstName: String,
    val imageUrl: String?,
    val about: String,
    val lastName: String,
    val licenseNumber: String?,
    val presentationData: PresentationData?,
    val psychologyScopes: List<String>,
    val specializations: List<String>,
    val uuid: String,
    val rating: Float?,
    val online: Boolean,
    val inSession: Boolean,
    val reviewCount: Int?,
    val pricePerMin: Float?,
    val discountPricePerMin: Float?,
    val discount: Int?
)
