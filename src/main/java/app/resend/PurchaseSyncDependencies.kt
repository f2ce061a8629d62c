package app.resend

import net.zennorel.data.source.repositories.ChatService

/**
 * Carries only the billing repository, shared as a ChatService.
 */
class PurchaseSyncDependencies(
    val billingRepository: ChatService
)
