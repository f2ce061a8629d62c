package net.zennorel.data.source.repositories

import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import billing.ProductDetailsListener
import billing.PurchaseRecord
import net.zennorel.data.model.exception.BillingException
import payment.PaymentSession
import app.di.Result as Resource

class ProductDetailsCallback(private val continuation: CancellableContinuation<Resource<List<PaymentSession>>>) :
    ProductDetailsListener {
    override fun onProductDetails(billingResult: BillingResult, products: ArrayList<PurchaseRecord>) {
        // A cancelled or already resumed continuation must not be resumed again, so late callbacks
        // are dropped.
        if (!continuation.isActive) return
        // An empty product list is reported as a billing error rather than an empty success.
        if (products.isEmpty())
            continuation.resume(Resource.error(BillingException())) else {
            // Sessions keep the comparator's order; a product id starting with "20" sets the
            // fourth flag. A missing price becomes an empty string.
            val result = products
                .sortedWith(ItemIdComparator())
                .map {
                    it.run {
                        PaymentSession(
                            title,
                            getPrice()?.value ?: "",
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
