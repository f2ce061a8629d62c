package billing.model

import com.android.billingclient.api.ProductDetails

/**
 * A single payment option with its display texts.
 */
data class PaymentSession(
    var name: String,
    var price: String,
    var description: String,
    var isMostPopular: Boolean,
    val skuDetails: ProductDetails?,
    /**
     * The discounted price, if any.
     */
    var priceDiscount: String? = null,
    /**
     * The discount percent, for example, `'50%'` - 50 percent.
     */
    var discountPercent: String? = null,
    /**
     * Determines if the current session was selected or not.
     */
    var isSelected: Boolean = false)

// The name the buy button's click dispatcher reads the product under.
val PaymentSession.storeProduct: ProductDetails? get() = skuDetails
