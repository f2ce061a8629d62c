package app.resend

import net.zennorel.data.source.repositories.BillingRepository

/**
 * Holds the BillingRepository only and declares no behaviour of its own.
 */
class RestorePurchasesUseCase(val billingRepository: BillingRepository)
