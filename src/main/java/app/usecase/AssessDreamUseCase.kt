package app.usecase

import app.di.Result
import app.dispatchers.AppDispatchers
import dream.api.Assessment
import net.zennorel.data.source.repositories.GarrodexRepository

class AssessDreamUseCase(val garrodexRepository: GarrodexRepository, val schedulerProvider: AppDispatchers) {

    /**
     * Scores are truncated toward zero by toInt, e.g. 3.9 becomes 3.
     */
    suspend fun assessDream(
        assessment: Assessment?,
        userId: Int,
        scoreA: Float,
        scoreB: Float,
        scoreC: Float,
    ): Result {
        // A null assessment leads to updateDream and a non-null one to createDream.
        return if (assessment == null)
            garrodexRepository.updateDream(
                userId,
                scoreA.toInt(),
                scoreB.toInt(),
                scoreC.toInt()
            )
        else
            garrodexRepository.createDream(
                userId,
                scoreA.toInt(),
                scoreB.toInt(),
                scoreC.toInt()
            )
    }
}
