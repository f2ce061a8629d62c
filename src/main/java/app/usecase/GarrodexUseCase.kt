package app.usecase

import net.zennorel.data.source.repositories.GarrodexRepository

/**
 * Emits the dream whose analysis the repository last reported, or null.
 */
class GarrodexUseCase(val garrodexRepository: GarrodexRepository) {

    fun observeAnalyzedDream() = garrodexRepository.getState()
}
