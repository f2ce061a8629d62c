/*
 * Builds the discount to store from the deeplink. time is read as epoch seconds at UTC with zero
 * nanoseconds, so 3600 becomes one hour past the epoch's midnight. used starts as false.
 */
package app.resend

import billing.model.PurchaseDiscountData
import deeplink.DiscountPurchaseDeeplink
import java.time.LocalDateTime
import java.time.ZoneOffset
import net.zennorel.data.source.repositories.BillingRepository

/**
 * Keeps the promo of a discount link, unused, until its time (UTC epoch seconds) has passed.
 */
class SavePurchaseDiscountUseCase(
    val billingRepository: BillingRepository
) {
    operator fun invoke(deeplink: DiscountPurchaseDeeplink) = billingRepository.selectChat(
        PurchaseDiscountData(deeplink.promoId, LocalDateTime.ofEpochSecond(deeplink.time, 0, ZoneOffset.UTC), false)
    )
}
