package app.profile.usecases

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.TherapistRepository

/**
 * Loads one page of new therapists, on the io dispatcher.
 */
class GetNewTherapistsUseCase(
    private val therapistRepository: TherapistRepository,
    private val appDispatchers: AppDispatchers
) {

    suspend operator fun invoke(all: Boolean, pageNumber: Int) =
        withContext(appDispatchers.io()) { therapistRepository.getNewTherapists(all, pageNumber) }
}
