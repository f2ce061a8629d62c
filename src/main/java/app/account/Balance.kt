package app.account

/**
 * The user's balance: minutes or an amount of money.
 */
sealed class Balance
