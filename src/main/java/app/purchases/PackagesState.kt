/*
 * Holds the payment sessions to show and an optional promo pair of nullable text and time.
 */
package app.purchases

import billing.model.PaymentSession
import java.time.LocalDateTime

data class PackagesState(
    val sessions: List<PaymentSession>,
    val promo: Pair<String?, LocalDateTime>?
) {
    override fun toString(): String = "ProductsInfo(sessions=$sessions, promo=$promo)"
}
