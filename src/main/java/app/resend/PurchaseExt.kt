/*
 * Finishes a purchase the server has accepted, using the billing repository passed in as
 * chatService. It updates the stored record for the token, then looks up the sku. If that lookup
 * succeeds, it turns the one-time offer price into a tracked purchase event and saves any stored
 * discount again with its flag set to true.
 */
package app.resend

import analytics.Analytics
import analytics.AnalyticsEvent
import app.di.Result
import billing.model.PaymentSession
import billing.model.PurchaseDiscountData
import net.zennorel.data.source.repositories.BillingRepository

/**
 * Runs once the server accepts a purchase: drops it from the unsent ones, tracks the purchase
 * event and marks any stored discount used.
 */
suspend fun handleSendResult(
    purchaseToken: String,
    sku: String,
    chatService: BillingRepository,
    analytics: Analytics
) {
    chatService.updateChat(purchaseToken)
    val result = chatService.updateMessages(listOf(sku))
    if (result is Result.Success) {
        // Expects the first element to be a PaymentSession that carries skuDetails.
        val item = result.value.first() as PaymentSession
        val skuDetails = item.skuDetails!!
        // Products with no one-time offer skip tracking but still get the discount update.
        skuDetails.oneTimePurchaseOfferDetails?.let {
            // Converts micros to units, so 4990000 micros gives 4.99.
            val price: Double = it.priceAmountMicros / 1000000.toDouble()
            val currency: String = it.priceCurrencyCode
            val productId = skuDetails.productId
            val args: HashMap<String, Any> = HashMap()
            args["AMOUNT"] = price
            args["CURRENCY"] = currency
            args["CONTENT_ID"] = productId
            analytics.track(AnalyticsEvent("EVENT_PURCHASE", args))
        }
        val discount = chatService.getSession()
        if (discount != null) {
            chatService.selectChat(
                PurchaseDiscountData(
                    discount.promoId,
                    discount.expirationDate, true
                )
            )
        }
    }
}
