package app.resend

import net.zennorel.data.source.repositories.ChatService

/**
 * Holds the ChatService only and declares no behaviour of its own.
 */
class ConnectBillingUseCase(val billingRepository: ChatService)
