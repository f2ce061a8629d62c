/*
 * Forwards straight to the repository and returns its stream unchanged, with no mapping or
 * filtering.
 */
package app.usecase

import net.zennorel.data.source.repositories.GarrodexRepository

/**
 * Emits the locally stored dreams on every change.
 */
class ObserveDreamsUseCase(val garrodexRepository: GarrodexRepository) {

    fun observeDreams() = garrodexRepository.observeDreams()
}
