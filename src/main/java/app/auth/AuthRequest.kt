/*
 * Request data holding two string ids; web is false when omitted.
 */
package app.auth

data class AuthRequest(
    val requestId: String,
    val uuid: String,
    val web: Boolean = false,
)
