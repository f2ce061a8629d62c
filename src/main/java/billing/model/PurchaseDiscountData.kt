/*
 * Holds a promo id, its expiration date-time and whether it was used.
 */
package billing.model

import java.time.LocalDateTime

data class PurchaseDiscountData(
    internal val promoId: String,
    val expirationDate: LocalDateTime,
    internal val used: Boolean)
