/*
 * Product response with nullable texts and discount, optionally nesting another response as its
 * original product.
 */
package billing.model

internal data class SessionResponse(
    val productId: String,
    val name: String?,
    val description: String?,
    val additionalInfo: String?,
    val discount: Int?,
    val originalProduct: SessionResponse?
)
