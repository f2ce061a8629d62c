package app.usecase

import net.zennorel.data.source.repositories.GarrodexRepository

/**
 * Holds only the repository and declares no operations of its own.
 */
class GarrodexUseCase(val garrodexRepository: GarrodexRepository)
