package app.billing.event

/**
 * What the billing client reports about a purchase.
 */
sealed class PurchaseEvent
