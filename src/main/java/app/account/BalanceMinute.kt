/*
 * One variant of Balance that holds a whole-number count, with value equality from the data class.
 */
package app.account

data class BalanceMinute(val count: Int) : Balance()
