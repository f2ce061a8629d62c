package profile

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.BillingRepository

class GetAvailableLanguagesUseCase(
    private val userProfileRepository: BillingRepository,
    private val schedulerProvider: AppDispatchers
) {
    /**
     * Runs getSessions on the ui dispatcher and returns its result.
     */
    suspend fun getAvailableLanguages() =
        withContext(schedulerProvider.ui) {
            userProfileRepository.getSessions()
        }
}
