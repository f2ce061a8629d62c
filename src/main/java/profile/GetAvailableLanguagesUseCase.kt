/*
 * Loads the available languages through the repository's getSessions on the ui dispatcher. execute
 * is an alias for getAvailableLanguages, so both give the same result.
 */
package profile

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.UserProfileRepository

class GetAvailableLanguagesUseCase(
    private val userProfileRepository: UserProfileRepository,
    private val schedulerProvider: AppDispatchers
) {
    suspend fun getAvailableLanguages() =
        withContext(schedulerProvider.ui) {
            userProfileRepository.getSessions()
        }

    suspend fun execute() = getAvailableLanguages()
}
