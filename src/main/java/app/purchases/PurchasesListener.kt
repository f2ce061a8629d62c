package app.purchases

/**
 * Hosts implement onDismiss, which carries no result data.
 */
interface PurchasesListener {
    fun onDismiss()
}
