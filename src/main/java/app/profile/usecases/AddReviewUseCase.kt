/*
 * Sends a therapist review, made of a rating and optional text, through the repository on the io
 * dispatcher. The repository's Result comes back unchanged.
 */
package app.profile.usecases

import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.TherapistRepository

/**
 * Holds no state of its own, so one instance can serve any number of calls.
 */
class AddReviewUseCase(
    private val therapistRepository: TherapistRepository,
    private val appDispatchers: AppDispatchers
) {
    suspend operator fun invoke(therapistId: String, rating: Float, reviewText: String?): Result<Unit> =
        withContext(appDispatchers.io()) {
            therapistRepository.addReview(therapistId, rating, reviewText)
        }
}
