/*
 * Fetches one page of new therapists on the io dispatcher. all and pageNumber pass to the
 * repository unchanged, so what they mean is up to the repository. TherapistViewModel always
 * passes true and starts counting pages at 0.
 */
package app.profile.usecases

import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.TherapistRepository
import therapist.TherapistsPage

class GetNewTherapistsUseCase(
    private val therapistRepository: TherapistRepository,
    private val appDispatchers: AppDispatchers
) {
    suspend operator fun invoke(all: Boolean, pageNumber: Int): Result<TherapistsPage> =
        withContext(appDispatchers.io()) {
            therapistRepository.getNewTherapists(all, pageNumber)
        }
}
