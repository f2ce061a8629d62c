/*
 * Holds the billing repository and dispatchers that the getSessions extension uses.
 */
package app.resend

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.BillingRepository

class GetSessionsUseCase(
    val billingRepository: BillingRepository,
    val schedulerProvider: AppDispatchers
)
