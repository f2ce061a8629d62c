/*
 * Wraps a single confirmation code; as a data class, equality and hashCode follow that code.
 */
package app.codeconfirm

data class CodeConfirmationRequest(
    private val code: String
)
