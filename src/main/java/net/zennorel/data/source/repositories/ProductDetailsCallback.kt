/*
 * Bridges the billing library's callback into a suspended coroutine. Product details are sorted
 * and turned into PaymentSession items, and the continuation is resumed with a success or error
 * Resource.
 */
package net.zennorel.data.source.repositories

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import net.zennorel.data.model.exception.BillingException
import billing.model.PaymentSession
import app.di.Result as Resource

class ProductDetailsCallback(private val continuation: CancellableContinuation<Resource<List<PaymentSession>>>) :
    ProductDetailsResponseListener {
    override fun onProductDetailsResponse(billingResult: BillingResult, products: List<ProductDetails>) {
        // Skips a continuation that is no longer active, such as a cancelled one, so it is not
        // resumed again.
        if (!continuation.isActive) return
        // An empty product list becomes a BillingException error; billingResult's code is not
        // checked.
        if (products.isEmpty())
            continuation.resume(Resource.error(BillingException())) else {
            val result = products
                .sortedWith(ItemIdComparator())
                .map {
                    it.run {
                        // The price falls back to an empty string when there is no one-time offer.
                        // The flag is true when productId starts with "20".
                        PaymentSession(
                            title,
                            oneTimePurchaseOfferDetails?.formattedPrice ?: "",
                            description,
                            productId.startsWith("20"),
                            this
                        )
                    }
                }
            continuation.resume(Resource.success(result))
        }
    }
}
