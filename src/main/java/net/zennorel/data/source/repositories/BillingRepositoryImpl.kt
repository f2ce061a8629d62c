/*
 * Connects Play Billing with the backend for chat session packages. loadChats gets the package
 * list from the server, turns its product ids into Play details, and merges in the first item and
 * the coupon. bindFragment starts the purchase, and createChatRemote reports the purchase token to
 * the server. init has to run first so that BillingManager's listener callbacks reach this object,
 * which re-emits them as PurchaseEvents from the given scope. Purchases that have not been sent
 * yet are kept locally through startChat, getActiveChatIds and updateChat, and release ends the
 * billing connection.
 */
package net.zennorel.data.source.repositories

import androidx.fragment.app.FragmentActivity
import app.billing.event.ConsumeFinishedEvent
import app.coupon.CouponMapper
import app.billing.event.EmptyEvent
import app.billing.event.PurchaseErrorEvent
import app.billing.event.PurchaseEvent
import app.billing.event.PurchasesUpdatedEvent
import app.purchase.PurchaseSessionRequest
import billing.model.PackagesResponse
import billing.model.PaymentResponse
import billing.model.PaymentSession
import billing.model.PurchaseDiscountData
import billing.model.UnsentPurchase
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import net.zennorel.data.model.exception.EmptyProfileException
import net.zennorel.data.source.billing.BillingManager
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.local.LocaleManager
import net.zennorel.data.source.remote.RemoteApi
import app.di.Result as Resource

/**
 * Play purchases over BillingManager: the server lists the packages, Play gives their details and
 * sells them, and each purchase is stored until the server has accepted it.
 */
class BillingRepositoryImpl(
    internal val remoteDataSource: RemoteApi,
    internal val localDataSource: LocalDataSource,
    private val billingManager: BillingManager,
    internal val localeManager: LocaleManager,
    private val scope: CoroutineScope
) : BillingRepository, BillingManager.BillingUpdatesListener {

    private val gson = Gson()
    /**
     * With no replay and no buffer, events emitted while no one collects are lost, and emit
     * suspends until the current collectors accept the event.
     */
    private val events = MutableSharedFlow<PurchaseEvent>()

    /**
     * Must run before any purchase flow, or Play results never reach the events flow.
     */
    override fun init() {
        billingManager.setBillingUpdatesListener(this)
    }

    override fun release() {
        billingManager.endConnection()
    }

    override fun getFlow(): Flow<PurchaseEvent> = events

    /**
     * A Failure from the server is returned as it is. Only a Success goes on to the Play product
     * query.
     */
    override suspend fun loadChats(code: String, promo: Boolean): Resource<PackagesResponse> {
        val response = request { BillingSessionsResponseFetcher(this, promo, code).fetch() }
        return when (response) {
            is Resource.Success -> {
                // string() consumes the response body, so it can be read only once before Gson
                // parses it.
                val payment = gson.fromJson(response.data.string(), PaymentResponse::class.java)
                // For example, items with product ids "a" and "b" query Play for both. On success
                // their details are wrapped with payment.first and the mapped coupon, or a null
                // coupon if there is none.
                updateMessages(payment.items.map { it.productId })
                    .mapSuccess { PackagesResponse(it, payment.first, payment.coupon?.let { c -> CouponMapper().toCoupon(c) }) }
            }
            is Resource.Failure -> response
        }
    }

    /**
     * Suspends until ProductDetailsCallback resumes the continuation with the Play product details
     * for these INAPP ids.
     */
    override suspend fun updateMessages(response: List<String>): Resource<List<PaymentSession>> =
        suspendCancellableCoroutine { continuation ->
            BillingManager.querySkuDetails(
                response,
                billingManager,
                ProductDetailsCallback(continuation),
                BillingClient.ProductType.INAPP
            )
        }

    /**
     * The result comes back later through the listener methods, not as a return value.
     */
    override fun bindFragment(fragment: FragmentActivity, message: ProductDetails) {
        BillingManager.launchBillingFlow(message, billingManager, fragment)
    }

    /**
     * Without a stored auth token this fails with EmptyProfileException and sends nothing. The
     * response body is dropped, so success carries Unit.
     */
    override suspend fun createChatRemote(sku: String, token: String, time: Long): Resource<Unit> {
        val authToken = localDataSource.getToken() ?: return Resource.failure(EmptyProfileException())
        val response = request {
            remoteDataSource.purchaseSession(authToken, PurchaseSessionRequest(sku, token, time))
        }
        return when (response) {
            is Resource.Success -> Resource.Success(Unit)
            is Resource.Failure -> response
        }
    }

    /**
     * The argument is passed to consume. The outcome comes back as a ConsumeFinishedEvent through
     * onConsumeFinished.
     */
    override fun setSession(contentView: String) {
        billingManager.consume(contentView)
    }

    /**
     * Returns the purchases stored by startChat that updateChat has not yet removed.
     */
    override suspend fun getActiveChatIds(): List<UnsentPurchase> = localDataSource.getAllSessions()

    override suspend fun startChat(purchase: UnsentPurchase) {
        localDataSource.insertSession(purchase)
    }

    /**
     * Removes the stored purchase matching the given string, after the server has accepted it.
     */
    override suspend fun updateChat(response: String) {
        localDataSource.deleteSession(response)
    }

    /**
     * Discount data is held in local settings, where selectChat writes it and clearCache sets it
     * to null.
     */
    override fun getSession(): PurchaseDiscountData? = localDataSource.getSettings()

    override fun selectChat(session: PurchaseDiscountData) {
        localDataSource.setSettings(session)
    }

    override fun clearCache() {
        localDataSource.setSettings(null)
    }

    /**
     * Each callback launches a separate coroutine, so a slow collector never blocks the billing
     * callback thread.
     */
    override fun onConsumeFinished(responseCode: Int, token: String) {
        scope.launch { events.emit(ConsumeFinishedEvent(token, responseCode)) }
    }

    override fun onPurchasesSuccess(purchases: ArrayList<Purchase>) {
        scope.launch { events.emit(PurchasesUpdatedEvent(purchases)) }
    }

    override fun onUserCanceled() {
        scope.launch { events.emit(EmptyEvent) }
    }

    override fun onError(responseCode: Int) {
        scope.launch { events.emit(PurchaseErrorEvent(responseCode)) }
    }
}
