/*
 * Deeplink with a promo id and a time that parseDeeplink defaults to 0.
 */
package deeplink

import deeplink.Deeplink

data class DiscountPurchaseDeeplink(
    val promoId: String,
    val time: Long,
) : Deeplink()
