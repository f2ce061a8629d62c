package net.zennorel.data.source.repositories

import app.di.Result as Resource
import androidx.fragment.app.FragmentActivity
import app.billing.event.PurchaseEvent
import billing.model.PackagesResponse
import billing.model.PaymentSession
import billing.model.PurchaseDiscountData
import billing.model.UnsentPurchase
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.flow.Flow

/**
 * Play purchases: session packages, the purchase flow, unsent purchases and the stored discount.
 */
interface BillingRepository {

    suspend fun createChatRemote(
        sku: String,
        token: String,
        time: Long
    ): Resource<Unit>

    fun clearCache()

    fun release()

    /**
     * The packages offered for this code, with their Play product details.
     */
    suspend fun loadChats(
        code: String,
        promo: Boolean
    ): Resource<PackagesResponse>

    fun selectChat(session: PurchaseDiscountData)

    suspend fun updateChat(response: String)

    /**
     * The billing events: purchases made, consumed, cancelled or failed.
     */
    fun getFlow(): Flow<PurchaseEvent>

    suspend fun updateMessages(response: List<String>): Resource<List<PaymentSession>>

    fun bindFragment(fragment: FragmentActivity, message: ProductDetails)

    suspend fun getActiveChatIds(): List<UnsentPurchase>

    suspend fun startChat(purchase: UnsentPurchase)

    fun setSession(contentView: String)

    /**
     * The stored discount; setSession takes the token of a purchase to consume.
     */
    fun getSession(): PurchaseDiscountData?

    fun init()
}
