/*
 * Fetches one page of a therapist's reviews by uuid on the io dispatcher. The page numbering is
 * passed through to the repository unchanged.
 */
package app.profile.usecases

import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.TherapistRepository
import therapist.Review

class GetReviewsUseCase(
    private val therapistRepository: TherapistRepository,
    private val appDispatchers: AppDispatchers
) {
    suspend operator fun invoke(uuid: String, page: Int): Result<List<Review>> = withContext(appDispatchers.io()) {
        therapistRepository.getReviews(uuid, page)
    }
}
