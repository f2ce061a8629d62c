/*
 * Saves a user's three dream scores through the repository, creating or updating an assessment,
 * and returns the repository's Result.
 */
package app.usecase

import app.di.Result
import app.dispatchers.AppDispatchers
import dream.api.Assessment
import net.zennorel.data.source.repositories.GarrodexRepository

class AssessDreamUseCase(val garrodexRepository: GarrodexRepository, val schedulerProvider: AppDispatchers) {

    suspend fun assessDream(
        assessment: Assessment?,
        userId: Int,
        scoreA: Float,
        scoreB: Float,
        scoreC: Float,
    ): Result<Assessment> {
        // A null assessment is created and a non-null one updated.
        return if (assessment == null)
            // Each score is converted with toInt, which drops the fraction, so 7.9f is sent as 7
            // and -0.5f as 0.
            garrodexRepository.createAssessment(
                userId,
                scoreA.toInt(),
                scoreB.toInt(),
                scoreC.toInt()
            )
        else
            garrodexRepository.updateAssessment(
                userId,
                scoreA.toInt(),
                scoreB.toInt(),
                scoreC.toInt()
            )
    }
}
