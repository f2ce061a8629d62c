/*
 * Reads the interpretation stored for the given dream id through the repository and returns its
 * result unchanged.
 */
package app.usecase

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.GarrodexRepository

class GetDreamUseCase(val garrodexRepository: GarrodexRepository, val schedulerProvider: AppDispatchers) {

    suspend fun getDream(dreamId: Int) = garrodexRepository.readInterpretation(dreamId)
}
