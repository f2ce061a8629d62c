package app.resend

import analytics.Analytics
import analytics.AnalyticsErrorLogger
import app.dispatchers.AppDispatchers
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import net.zennorel.data.source.repositories.BillingRepository

class PurchaseUseCase(
    val billingRepository: BillingRepository,
    val analytics: Analytics,
    val errorLogger: AnalyticsErrorLogger,
    val externalScope: CoroutineScope,
    val schedulerProvider: AppDispatchers
) {
    /**
     * Purchases waiting to be sent; sendPurchase finds them by token and fails when none matches.
     */
    val pendingPurchases: ArrayList<Purchase> = ArrayList()

    /**
     * Keeps the store's new purchases for sending and consumes them; each consumed one comes back
     * as a billing event.
     */
    operator fun invoke(purchases: List<Purchase>) {
        pendingPurchases.addAll(purchases)
        purchases.forEach { billingRepository.setSession(it.purchaseToken) }
    }
}
