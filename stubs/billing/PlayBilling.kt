// Stand-in of Google Play's billing service, the host's part that the Play Billing library
// (com.android.billingclient 7.1.1) binds by the intent "com.android.vending.billing.
// InAppBillingService.BIND" in the package com.android.vending, absent under Robolectric. It is a
// plain Binder that answers the calls the library makes on it (found with javap on the library's
// proxy: transaction codes and parcel layout), installed on Robolectric's package manager and
// bindService by install() (startApp does it). It knows the products of its own catalogue below
// (title, price, description); every purchase launched answers "cancelled by the user", so nothing
// is bought; only a test's own call (reportPurchase) makes it report a purchase, and that purchase
// carries no valid signature: the app's check of Play's signature stays in force.
package standin.billing

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

object PlayBilling {
    private const val ACTION = "com.android.vending.billing.InAppBillingService.BIND"
    private const val PLAY_STORE = "com.android.vending"
    private const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"

    // The service's response codes (BillingClient.BillingResponseCode)
    private const val OK = 0
    private const val USER_CANCELED = 1
    private const val ITEM_NOT_OWNED = 8

    private class Product(val title: String, val description: String, val priceMicros: Long)

    // The store's catalogue: the one-time products of the app, priced in US dollars
    private val catalogue = mapOf(
        "sessions_1" to Product("1 session", "One session with your therapist", 9_990_000),
        "sessions_5" to Product("5 sessions", "Five sessions with your therapist", 44_990_000),
        "sessions_5_promo" to Product("5 sessions", "Five sessions at the welcome price", 34_990_000),
        "20_sessions" to Product("20 sessions", "Twenty sessions with your therapist", 159_990_000),
        "coins_50" to Product("50 coins", "50 coins for sessions and services", 4_990_000),
        "coins_100" to Product("100 coins", "100 coins for sessions and services", 8_990_000),
        "coins_100_promo" to Product("100 coins", "100 coins at the welcome price", 6_990_000),
        "20_coins_300" to Product("300 coins", "300 coins for sessions and services", 24_990_000)
    )

    // The purchases the store holds for the app, purchase JSON by token
    private val owned = LinkedHashMap<String, String>()

    /** The product ids whose purchase flow was launched, in order (each answered as cancelled). */
    val launched = CopyOnWriteArrayList<String>()

    private val service = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code !in CALLS) return super.onTransact(code, data, reply, flags)
            data.enforceInterface(DESCRIPTOR)
            data.readInt()
            val packageName = data.readString()!!
            val answer: Any = when (code) {
                // Billing is answered as supported for whatever type or feature is asked, whereas
                // Play's service can answer that it is not.
                IS_BILLING_SUPPORTED, IS_BILLING_SUPPORTED_EXTRA -> OK
                GET_PRODUCT_DETAILS -> {
                    data.readString()
                    productDetails(packageName, bundle(data).getStringArrayList("ITEM_ID_LIST").orEmpty())
                }
                GET_BUY_INTENT_EXTRA -> {
                    launched.add(data.readString()!!)
                    Bundle().apply {
                        putInt("RESPONSE_CODE", USER_CANCELED)
                        putString("DEBUG_MESSAGE", "The user cancelled the purchase")
                    }
                }
                // The query's further arguments, such as the product type, are left unread. A
                // query for subscriptions therefore gets the same one-time purchases, whereas Play
                // returns only those of the type asked.
                GET_PURCHASES_EXTRA -> purchases()
                CONSUME_EXTRA -> Bundle().apply { putInt("RESPONSE_CODE", consume(data.readString()!!)) }
                else -> consume(data.readString()!!)
            }
            reply!!.writeNoException()
            if (answer is Int) reply.writeInt(answer) else {
                reply.writeInt(1)
                (answer as Bundle).writeToParcel(reply, 0)
            }
            return true
        }
    }

    private fun bundle(data: Parcel): Bundle = if (data.readInt() != 0) Bundle.CREATOR.createFromParcel(data) else Bundle()

    private fun productDetails(packageName: String, ids: List<String>) = Bundle().apply {
        putInt("RESPONSE_CODE", OK)
        // Prices are always in US dollars, formatted in the US locale whatever the device's locale
        // is, whereas Play quotes prices in the user's own currency.
        putStringArrayList("DETAILS_LIST", ArrayList(ids.mapNotNull { id ->
            catalogue[id]?.let { product ->
                JSONObject()
                    .put("productId", id).put("type", "inapp").put("packageName", packageName)
                    .put("title", product.title).put("name", product.title).put("description", product.description)
                    .put("skuDetailsToken", "details-$id")
                    .put("oneTimePurchaseOfferDetails", JSONObject()
                        .put("priceAmountMicros", product.priceMicros).put("priceCurrencyCode", "USD")
                        .put("formattedPrice", String.format(Locale.US, "$%.2f", product.priceMicros / 1_000_000.0))
                        .put("offerIdToken", "offer-$id"))
                    .toString()
            }
        }))
    }

    @Synchronized
    private fun purchases() = Bundle().apply {
        putInt("RESPONSE_CODE", OK)
        putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(owned.values.map { JSONObject(it).getString("productId") }))
        putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(owned.values))
        // The store signs nothing here: it holds no key, so no signature verifies
        putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList(owned.values.map { "" }))
    }

    // A consumed purchase is no longer owned; an unknown token is not owned
    @Synchronized
    private fun consume(token: String) = if (owned.remove(token) != null) OK else ITEM_NOT_OWNED

    /** A test's own call: the store holds (and reports to the app) a purchase of the product; gives its token. */
    @Synchronized
    fun reportPurchase(productId: String): String {
        require(productId in catalogue) { "$productId is not in the store's catalogue" }
        val token = UUID.randomUUID().toString()
        owned[token] = JSONObject()
            .put("orderId", "GPA.stand-in-${owned.size + 1}").put("packageName", "net.zennorel")
            .put("productId", productId).put("purchaseTime", System.currentTimeMillis())
            .put("purchaseState", 0).put("purchaseToken", token).put("quantity", 1).put("acknowledged", false)
            .toString()
        return token
    }

    /**
     * Makes the service resolvable and bindable on the device, in the Play Store's package, as on a
     * phone. Google Play services stay absent: binding their advertising-id service (AppsFlyer
     * does, once it sees the Play Store) fails, as on a phone without them.
     */
    fun install(app: Application) {
        val component = ComponentName(PLAY_STORE, "$PLAY_STORE.billing.InAppBillingService")
        shadowOf(app.packageManager).apply {
            addServiceIfNotPresent(component)
            addIntentFilterForService(component, IntentFilter(ACTION))
        }
        val bound = Intent(ACTION).setPackage(PLAY_STORE).setComponent(component)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bound, component, service)
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
    }

    // The calls the library makes (its proxy's transaction codes)
    private const val IS_BILLING_SUPPORTED = 1
    private const val CONSUME = 5
    private const val GET_BUY_INTENT_EXTRA = 8
    private const val IS_BILLING_SUPPORTED_EXTRA = 10
    private const val GET_PURCHASES_EXTRA = 11
    private const val CONSUME_EXTRA = 12
    private const val GET_PRODUCT_DETAILS = 901
    private val CALLS = setOf(IS_BILLING_SUPPORTED, CONSUME, GET_BUY_INTENT_EXTRA, IS_BILLING_SUPPORTED_EXTRA, GET_PURCHASES_EXTRA, CONSUME_EXTRA, GET_PRODUCT_DETAILS)
}
