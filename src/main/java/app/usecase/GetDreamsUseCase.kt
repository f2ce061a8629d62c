/*
 * Passes the requested count to the repository's dream list query and returns its result as is.
 */
package app.usecase

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.GarrodexRepository

class GetDreamsUseCase(val garrodexRepository: GarrodexRepository, val schedulerProvider: AppDispatchers) {

    suspend fun getDreams(count: Int) = garrodexRepository.getDreams(count)
}
