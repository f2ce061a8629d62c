/*
 * Loads one therapist's profile by uuid on the io dispatcher and returns the repository's Result
 * as it comes.
 */
package app.profile.usecases

import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.TherapistRepository
import therapist.TherapistProfile

class GetTherapistProfileUseCase(
    private val therapistRepository: TherapistRepository,
    private val appDispatchers: AppDispatchers
) {
    suspend operator fun invoke(uuid: String): Result<TherapistProfile> = withContext(appDispatchers.io()) {
        therapistRepository.getTherapistProfileByUuid(uuid)
    }
}
