/*
 * Requests an image for the given id from the repository and returns its result unchanged.
 */
package app.usecase

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.GarrodexRepository

class CreateImageUseCase(val garrodexRepository: GarrodexRepository, val schedulerProvider: AppDispatchers) {

    suspend fun createImage(imageId: Int) = garrodexRepository.createImage(imageId)
}
