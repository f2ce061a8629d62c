package app.profile.usecases

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.TherapistRepository

/**
 * Loads one therapist's profile by uuid, on the io dispatcher.
 */
class GetTherapistProfileUseCase(
    private val therapistRepository: TherapistRepository,
    private val appDispatchers: AppDispatchers
) {

    suspend operator fun invoke(uuid: String) = withContext(appDispatchers.io()) {
        therapistRepository.getTherapistProfileByUuid(uuid)
    }
}
