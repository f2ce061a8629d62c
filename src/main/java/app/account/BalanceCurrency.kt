/*
 * One variant of Balance that holds a currency amount as a Float, with value equality from the
 * data class.
 */
package app.account

data class BalanceCurrency(val amount: Float) : Balance()
