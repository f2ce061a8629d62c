/*
 * Exposes the billing repository's flow so callers can collect billing events.
 */
package app.resend

import net.zennorel.data.source.repositories.BillingRepository

class ListenToBillingEventsUseCase(val billingRepository: BillingRepository) {
    operator fun invoke() = billingRepository.getFlow()
}
