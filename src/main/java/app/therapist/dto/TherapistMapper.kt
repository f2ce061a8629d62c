/*
 * Converts server paging responses into domain models: therapist pages carrying the caller's
 * coupon, and review lists whose dates are parsed with the server formatter.
 */
package app.therapist.dto

import app.coupon.Coupon
import app.response.BaseListInfo
import app.response.BasePagingResponse
import app.response.ServerDateUtils
import therapist.Review
import therapist.Therapist
import therapist.TherapistsPage

class TherapistMapper {

    /**
     * A missing paymentRequired or showLangsCatalogue becomes false. response.last is passed as
     * the second value.
     */
    fun toTherapistsPage(response: BasePagingResponse<TherapistResponse>, coupon: Coupon?) = TherapistsPage(
        BaseListInfo(response.content.map { it.toTherapist() }, coupon),
        response.last,
        response.paymentRequired ?: false,
        response.showLangsCatalogue ?: false
    )

    fun toReviews(response: BasePagingResponse<ReviewResponse>) = response.content.map {
        Review(it.authorNickname, ServerDateUtils.parseDateTime(it.date, ServerDateUtils.getServerDateFormatter()), it.rating, it.text)
    }

    /**
     * A null rating becomes 0f and a null reviewCount becomes 0. Every other field passes through
     * as given, in the order of the Therapist constructor.
     */
    private fun TherapistResponse.toTherapist() = Therapist(
        firstName, imageUrl, lastName, licenseNumber, presentationData, psychologyScopes, specializations, uuid,
        about, rating ?: 0f, online, inSession, reviewCount ?: 0, pricePerMin, discountPricePerMin, discount
    )
}
