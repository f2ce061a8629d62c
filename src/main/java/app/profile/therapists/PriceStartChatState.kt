/*
 * List item holding a price, an optional discount price and a payment-required flag.
 */
package app.profile.therapists

data class PriceStartChatState(
    val price: Float,
    val discountPrice: Float?,
    val paymentRequired: Boolean
) : TherapistListItemBase()
