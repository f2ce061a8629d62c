package app.purchase

/**
 * A Play purchase delivered to the server: product id, purchase token and purchase time.
 */
data class PurchaseSessionRequest(
    val sku: String,
    val token: String,
    val time: Long
)
