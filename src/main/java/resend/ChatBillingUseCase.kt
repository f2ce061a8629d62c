package resend

import net.zennorel.data.source.repositories.BillingRepository

/**
 * Holds the BillingRepository for the verification screen; the screen calls nothing on it.
 */
class ChatBillingUseCase(val chatService: BillingRepository)
