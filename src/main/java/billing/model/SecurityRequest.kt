/*
 * Immutable request data: product id, token, timestamp, and a type defaulting to "google".
 */
package billing.model

internal data class SecurityRequest(
    private val productId: String,
    private val token: String,
    private val timestamp: Long,
    private val type: String = "google")
