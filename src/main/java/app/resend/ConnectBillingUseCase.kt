package app.resend

import net.zennorel.data.source.repositories.BillingRepository

class ConnectBillingUseCase(val billingRepository: BillingRepository) {
    /**
     * From here on the billing client's results arrive as billing events.
     */
    operator fun invoke() = billingRepository.init()
}
