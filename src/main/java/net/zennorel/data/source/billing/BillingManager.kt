package net.zennorel.data.source.billing

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import java.io.IOException

/**
 * Handles all the interactions with Play Store (via Billing library), maintain connection to
 * it through BillingClient and cache temporary states/data if needed
 */
class BillingManager(context: Context) : PurchasesUpdatedListener {

    /** A reference to BillingClient  */
    private var billingClient: BillingClient? = null

    /**
     * True if billing service is connected now.
     */
    private var isServiceConnected = false

    /** Tokens of purchases that are being consumed  */
    private var tokensToBeConsumed: MutableSet<String>? = null
    private var billingUpdatesListener: BillingUpdatesListener? = null
    private val context: Context
    /**
     * Stays at BILLING_MANAGER_NOT_INITIALIZED until the first setup callback, then holds the
     * latest setup response code, including failures.
     */
    var billingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED
        private set

    interface BillingUpdatesListener {
        fun onConsumeFinished(responseCode: Int, token: String)
        fun onPurchasesSuccess(purchases: ArrayList<Purchase>)
        fun onUserCanceled()
        /**
         * Handle a callback that purchases were not successful.
         */
        fun onError(responseCode: Int)
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        when {
            // An OK result with a null list is not treated as success and falls through to
            // onError.
            result.responseCode == BillingResponseCode.OK && purchases != null -> {
                val acceptedPurchases = ArrayList<Purchase>()
                for (purchase in purchases) {
                    val purchaseData = purchase.originalJson
                    val purchaseSignature = purchase.signature
                    try {
                        // Only purchases whose JSON and signature pass verification are passed on;
                        // unverified ones and ones that throw IOException are dropped, so the
                        // listener can get an empty list.
                        if (PurchaseVerifier.verifyPurchase(purchaseData, purchaseSignature)) {
                            purchase.toString()
                            acceptedPurchases.add(purchase)
                        } else {
                            purchase.toString()
                        }
                    } catch (e: IOException) {
                        e.toString()
                        purchase.toString()
                    }
                }
                // The listener is called even when no purchase was accepted.
                billingUpdatesListener?.onPurchasesSuccess(acceptedPurchases)
            }
            result.responseCode == BillingResponseCode.USER_CANCELED -> {
                billingUpdatesListener?.onUserCanceled()
            }
            else -> {
                billingUpdatesListener?.onError(result.responseCode)
            }
        }
    }

    /**
     * Sets the listener, creates the billing client and connects it to Google Play
     *
     * @param purchasesScreenListener - listener that receives the billing updates
     */
    fun setBillingUpdatesListener(purchasesScreenListener: BillingUpdatesListener?) {
        billingUpdatesListener = purchasesScreenListener
        // Each call builds a new client and replaces the old one without ending its connection.
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // The initial connect also runs a purchase query, so existing purchases reach the listener
        // through onPurchasesUpdated once setup succeeds.
        connectToService(Runnable { queryPurchasesOnConnect(this) })
    }

    /**
     * Consume the purchase with the given token unless it is already being consumed
     */
    fun consume(token: String) {
        if (tokensToBeConsumed == null) {
            tokensToBeConsumed = HashSet()
        } else if (tokensToBeConsumed!!.contains(token)) {
            return
        }
        tokensToBeConsumed!!.add(token)
        val onConsumeListener = ConsumeResponseListener { billingResult, purchaseToken ->
            onConsumeResponse(this, billingResult, purchaseToken)
        }
        // The consume runs at once if the service is connected, otherwise only after a successful
        // reconnect; on a failed setup the token stays in the set and further consume calls for it
        // are ignored.
        executeServiceRequest(Runnable { consumePurchase(token, this, onConsumeListener) })
    }

    /**
     * BillingClient can only be used once.
     * After a call to endConnection(), you must create a new BillingClient instance via newBuilder()
     * if you wish to use BillingClient further.
     */
    fun endConnection() {
        // A client that is not ready is neither ended nor cleared, so connectToService can still
        // start it again later.
        if (billingClient != null && billingClient!!.isReady) {
            billingClient!!.endConnection()
            // Clearing the reference makes every later request a no-op until
            // setBillingUpdatesListener builds a new client.
            billingClient = null
        }
    }

    /**
     * Calls the specified params if billing client is connected.
     * Otherwise, starts a connection to Google Play and executes the param
     * once the billing setup has succeeded
     *
     * @param executeOnSuccess - Optional param to execute when executing billing service
     */
    fun executeServiceRequest(executeOnSuccess: Runnable?) {
        if (isServiceConnected) {
            // Callers must pass a non-null runnable when the service is connected; null is only
            // tolerated on the reconnect path.
            executeOnSuccess!!.run()
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            connectToService(executeOnSuccess)
        }
    }

    /**
     * Creates a BillingServiceConnection and tries to connect to Google Play
     *
     * @param executeOnSuccess - Optional param to execute when executing billing service
     */
    fun connectToService(executeOnSuccess: Runnable?) {
        // Without a client, created in setBillingUpdatesListener, nothing is attempted and
        // executeOnSuccess is never run.
        if (billingClient == null) {
            return
        }

        val stateListener = object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                val responseCode = result.responseCode
                when (responseCode) {
                    BillingResponseCode.OK -> {
                        // The pending request runs only on OK; any other setup result drops it,
                        // with the code kept in billingClientResponseCode.
                        isServiceConnected = true

                        executeOnSuccess?.run()
                    }
                }
                // This is updated after executeOnSuccess, so code run from that runnable still
                // sees the previous response code.
                billingClientResponseCode = responseCode
            }

            override fun onBillingServiceDisconnected() {
                // Nothing reconnects here; the next executeServiceRequest starts a new connection.
                isServiceConnected = false
            }
        }
        billingClient!!.startConnection(stateListener)
    }

    companion object {
        private const val TAG = "BillingManager"

        /** Public key of the application at Google Play  */
        internal const val BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY"

        /**
         * Response code until the billing setup has finished
         */
        const val BILLING_MANAGER_NOT_INITIALIZED = -1

        /**
         * After [consumePurchase] operation finishes, this method is called.
         *
         * @param billingResult resultCode and debugMessage in a Response Object
         * @param purchaseToken Purchase Token
         */
        @JvmStatic
        fun onConsumeResponse(
            billingManager: BillingManager, billingResult: BillingResult, purchaseToken: String
        ) {
            val responseCode = billingResult.responseCode
            // Removing the token lets a later consume call for the same token run again, whatever
            // the response code was.
            billingManager.tokensToBeConsumed!!.remove(purchaseToken)
            billingManager.billingUpdatesListener?.onConsumeFinished(responseCode, purchaseToken)
        }

        /**
         * Query the details of the given products and pass them to the listener
         */
        @JvmStatic
        fun querySkuDetails(
            skusList: List<String>,
            billingManager: BillingManager,
            listener: ProductDetailsResponseListener,
            itemType: String
        ) {
            val productList = skusList.map { productId ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(itemType)
                    .build()
            }
            val queryParams = QueryProductDetailsParams.newBuilder().setProductList(productList)
            // Without a client the listener is never called.
            if (billingManager.billingClient != null) {
                billingManager.billingClient!!.queryProductDetailsAsync(queryParams.build(), listener)
            }
        }

        /**
         * Query purchases across various use cases and deliver the result in a formalized way through
         * a listener
         */
        @JvmStatic
        fun queryPurchasesOnConnect(billingManager: BillingManager) {
            val listener = billingManager.billingUpdatesListener
            // Goes through executeServiceRequest so the query waits for a connection; on the first
            // connect this runs from inside the setup callback, where isServiceConnected is
            // already true.
            billingManager.executeServiceRequest(Runnable {
                queryInAppPurchases(
                    billingManager
                )
            })
        }

        @JvmStatic
        fun queryInAppPurchases(billingManager: BillingManager) {
            // The start time is captured before the async call so onInAppQueryResult can measure
            // the round trip.
            val currentTimeMillis = System.currentTimeMillis()
            if (billingManager.billingClient != null) {
                val queryPurchasesParams =
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                billingManager.billingClient!!.queryPurchasesAsync(
                    queryPurchasesParams.build(),
                    PurchasesResponseListener { billingResult, purchasesList ->
                        onInAppQueryResult(currentTimeMillis, billingManager, billingResult, purchasesList.toMutableList())
                    }
                )
            }
        }

        /**
         * Handle a callback that purchases were queried from the Billing library
         */
        @JvmStatic
        fun onInAppQueryResult(
            queryRequestTime: Long,
            billingManager: BillingManager,
            result: BillingResult,
            purchases: MutableList<Purchase>
        ) {
            val responseTime = System.currentTimeMillis() - queryRequestTime
            // Subscription purchases are fetched asynchronously, so they are added to the list
            // after onPurchasesUpdated below may already have run with only the in-app purchases;
            // whether they arrive in time depends on callback order.
            val subscriptionsResponseCode = billingManager.billingClient
                ?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                ?.responseCode
            // If there are subscriptions supported, we add subscription rows as well
            if (subscriptionsResponseCode == BillingResponseCode.OK) {
                if (billingManager.billingClient != null) {
                    val step = QueryPurchasesParams.newBuilder()
                    step.setProductType(BillingClient.ProductType.SUBS)
                    billingManager.billingClient!!.queryPurchasesAsync(
                        step.build(),
                        PurchasesResponseListener { subscriptionsResult, subscriptions ->
                            if (subscriptionsResult.responseCode == BillingResponseCode.OK) {
                                purchases.addAll(subscriptions)
                            }
                        }
                    )
                }
            }
            // A failed in-app query is dropped silently here instead of reaching onError, because
            // only an OK result is forwarded.
            if (billingManager.billingClient != null && result.responseCode == BillingResponseCode.OK) {
                billingManager.onPurchasesUpdated(result, purchases)
            }
        }

        /**
         * Consume the given purchase
         *
         * @param purchaseToken   - The unique purchase identifier to consume
         * @param billingManager  - billing manager
         * @param onConsumeListener - listener that will execute when consume is handled by BillingClient
         */
        @JvmStatic
        fun consumePurchase(
            purchaseToken: String, billingManager: BillingManager, onConsumeListener: ConsumeResponseListener
        ) {
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
            // Without a client the consume listener is never called, so the token is never removed
            // from tokensToBeConsumed.
            if (billingManager.billingClient != null) {
                billingManager.billingClient!!.consumeAsync(
                    consumeParams, onConsumeListener
                )
            }
        }

        /**
         * Start a billing flow with the given billing client and the given
         * product
         *
         * @param productDetails - The product to buy
         * @param billingManager       - instance of this class
         * @param activity             - requesting activity
         */
        @JvmStatic
        fun launchBillingFlow(
            productDetails: ProductDetails, billingManager: BillingManager, activity: Activity
        ) {
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
            // With no client the flow is not launched and no callback reports it.
            if (billingManager.billingClient != null) {
                billingManager.billingClient!!.launchBillingFlow(activity, billingFlowParams.build())
            }
        }
    }

    init {
        this.context = context
    }
}
