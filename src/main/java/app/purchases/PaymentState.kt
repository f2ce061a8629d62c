/*
 * ErrorHandler offers retry only for STORE_ERROR and SERVER_ERROR, and shows the same waiting text
 * for STORE_WAITING and CONSUMING.
 */
package app.purchases

/**
 * Where a purchase stands, from the store to the server's verification.
 */
enum class PaymentState {
    STORE_WAITING,
    CANCELED,
    STORE_ERROR,
    CONSUMING,
    VERIFYING,
    SUCCESS,
    SERVER_ERROR
}
