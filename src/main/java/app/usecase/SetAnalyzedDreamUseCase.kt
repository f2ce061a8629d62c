/*
 * One call, one repository request: invoking it with a dream id passes that id to deleteDream and
 * returns its result.
 */
package app.usecase

import net.zennorel.data.source.repositories.GarrodexRepository

/**
 * Marks the dream's finished analysis as seen: the repository drops it as the pending analyzed
 * dream when the id matches.
 */
class SetAnalyzedDreamUseCase(val garrodexRepository: GarrodexRepository) {

    operator fun invoke(id: Int) = garrodexRepository.deleteDream(id)
}
