/*
 * Sends the dream text and its date to the repository, which creates the interpretation, and
 * returns its result unchanged.
 */
package app.usecase

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.GarrodexRepository
import java.time.LocalDate

class InterpretDreamUseCase(val garrodexRepository: GarrodexRepository, val schedulerProvider: AppDispatchers) {

    suspend fun interpretDream(date: LocalDate, text: String) = garrodexRepository.createInterpretation(date, text)
}
