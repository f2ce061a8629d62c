/*
 * Saves the given profile through the repository's saveProfile on the ui dispatcher and returns
 * whatever saveProfile returns, without checking or changing the profile first.
 */
package profile

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import app.model.UserProfile
import net.zennorel.data.source.repositories.UserProfileRepository

/**
 * Use case is responsible for update cached profile
 */
class UpdateCachedProfileUseCase(
    private val userProfileRepository: UserProfileRepository,
    private val schedulerProvider: AppDispatchers,
) {

    suspend fun updateCachedProfile(userProfile: UserProfile) =
        withContext(schedulerProvider.ui) {
            userProfileRepository.saveProfile(userProfile)
        }
}
