package app.resend

import net.zennorel.data.source.repositories.ChatService

/**
 * Holds the same ChatService dependency as PurchaseSyncDependencies.
 */
class PurchaseRestoreDependencies(
    val billingRepository: ChatService
)
