package billing.model

/**
 * A purchase with the information that is required to send it to the server.
 */
internal data class UnsentPurchase (
    internal val token: String, // The purchase token.
    internal val sku: String, // The product ID for the product
    internal val purchaseTime: Long
)
