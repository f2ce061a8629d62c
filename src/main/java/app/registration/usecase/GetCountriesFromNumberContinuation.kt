package app.registration.usecase

import app.di.Result
import kotlinx.coroutines.withContext
import net.zennorel.domain.registration.RegisterUserUseCase
import net.zennorel.data.model.exception.EmptyCountriesListException

/**
 * Busca el país por el código de prefijo (["+34", "+1", etc.]) en la lista de países.
 *
 * A diferencia de [checkIsoCode], no usa el idioma del sistema — compara
 * directamente el valor recibido con [Country.code].
 */
internal suspend fun RegisterUserUseCase.getCountriesFromNumber(phoneNumber: String): Result<out Any> {
    if (countries.isEmpty()) {
        // Si aún no se han cargado países, los carga primero
        withContext(schedulerProvider.ui()) {
            getCountries()
        }
    }
    for (country1 in countries) {
        // The comparison is exact string equality, so "+34" matches but a full number such as
        // "+34600…" does not.
        if (country1.code == phoneNumber.removePrefix("+")) { // match por prefijo "+34", "+1", etc.
            country = country1
            return Result.success(country1)
        }
    }
    // Reached when no entry matches, or the list is still empty after loading.
    return Result.failure(EmptyCountriesListException())
}
