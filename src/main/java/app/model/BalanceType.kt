/*
 * Ordinals follow declaration order: MINUTE is 0 and CURRENCY is 1.
 */
package app.model

/**
 * How the user's balance is counted: in minutes or in currency.
 */
enum class BalanceType {
    MINUTE,
    CURRENCY
}
