/*
 * Fetches the current user profile, but only when the profile repository reports a USER session,
 * and switches to the ui dispatcher before the check.
 */
package profile

import app.profile.PhoneProfileType
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import app.model.UserProfile
import net.zennorel.data.model.exception.EmptyProfileException
import net.zennorel.data.source.repositories.UserProfileRepository
import net.zennorel.data.source.repositories.ProfileRepository
import app.di.Result

/**
 * Use case is responsible for getting profile
 */
class GetProfileUseCase(
    private val profileRepository: ProfileRepository,
    private val userProfileRepository: UserProfileRepository,
    private val schedulerProvider: AppDispatchers
) {

    suspend fun getProfile(): Result<UserProfile> {
        return withContext(schedulerProvider.ui) {
            // Any session value other than PhoneProfileType.USER returns a Failure wrapping
            // EmptyProfileException, and in that case the user profile repository is never called.
            when (profileRepository.session) {
                PhoneProfileType.USER -> userProfileRepository.getCurrentProfile()
                else -> Result.Failure(EmptyProfileException())
            }
        }
    }
}
