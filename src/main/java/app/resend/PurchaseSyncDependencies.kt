package app.resend

import net.zennorel.data.source.repositories.BillingRepository

/**
 * Carries only the billing repository, shared as a BillingRepository.
 */
class PurchaseSyncDependencies(
    val billingRepository: BillingRepository
)
