/*
 * Passes the dream limit check straight to the repository and returns its result unchanged.
 */
package app.usecase

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.GarrodexRepository

class CheckDreamLimitUseCase(val garrodexRepository: GarrodexRepository, val schedulerProvider: AppDispatchers) {

    suspend fun checkDreamLimit() = garrodexRepository.checkDreamLimit()
}
