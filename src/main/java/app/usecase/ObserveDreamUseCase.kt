/*
 * A pass-through: invoking it with a dream id returns the repository's observation of that dream
 * unchanged.
 */
package app.usecase

import net.zennorel.data.source.repositories.GarrodexRepository

/**
 * Emits the locally stored dream with this id on every change, or null while it is not stored.
 */
class ObserveDreamUseCase(val garrodexRepository: GarrodexRepository) {

    operator fun invoke(id: Int) = garrodexRepository.observeDream(id)
}
