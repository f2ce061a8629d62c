package billing.model

/**
 * A purchase with the information that is required to send it to the server.
 */
data class UnsentPurchase (
    val token: String, // The purchase token.
    val sku: String, // The product ID for the product
    val purchaseTime: Long
)
