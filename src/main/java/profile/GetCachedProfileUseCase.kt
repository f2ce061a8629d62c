/*
 * Reads the stored profile through the repository's getProfile on the ui dispatcher and returns
 * its Result unchanged. execute simply delegates to getProfile, so callers may use either name.
 */
package profile

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import app.model.UserProfile
import net.zennorel.data.source.repositories.UserProfileRepository
import app.di.Result

/**
 * Use case is responsible for get cached profile
 */
class GetCachedProfileUseCase(
    private val userProfileRepository: UserProfileRepository,
    private val schedulerProvider: AppDispatchers
) {

    suspend fun getProfile(): Result<UserProfile> {
        return withContext(schedulerProvider.ui) {
            userProfileRepository.getProfile()
        }
    }

    suspend fun execute() = getProfile()
}
