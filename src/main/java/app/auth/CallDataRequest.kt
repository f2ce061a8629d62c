/*
 * Request data that carries only a phone number string.
 */
package app.auth

data class CallDataRequest(
    val phoneNumber: String,
)
