package app.purchases

/**
 * Hosts implement onDismiss, which carries no result data.
 */
interface PurchasesListener {
    fun onDismiss()

    /** PurchasesFragment's name for onDismiss. */
    fun onDismissed() = onDismiss()

    /** PurchasesDialog's name for onDismiss. */
    fun onMessageCountCancelled() = onDismiss()
}

/** PurchasesDialog's name for PurchasesListener. */
typealias PurchasesScreenListener = PurchasesListener
