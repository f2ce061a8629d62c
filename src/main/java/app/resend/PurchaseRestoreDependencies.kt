package app.resend

import net.zennorel.data.source.repositories.BillingRepository

/**
 * Holds the same BillingRepository dependency as PurchaseSyncDependencies.
 */
class PurchaseRestoreDependencies(
    val billingRepository: BillingRepository
)
