/*
 * Loads chats on the ui dispatcher, passing whether purchaseToken is non-null.
 */
package app.resend

import kotlinx.coroutines.withContext

suspend fun GetSessionsUseCase.getSessions(purchaseToken: String?) =
    withContext(schedulerProvider.ui) {
        billingRepository.loadChats("none", purchaseToken != null)
    }
