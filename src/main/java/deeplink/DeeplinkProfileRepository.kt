package deeplink

import net.zennorel.data.source.repositories.BillingRepository

/**
 * Only holds a BillingRepository under the profile repository name.
 */
class DeeplinkProfileRepository(
    val userProfileRepository: BillingRepository,
)
