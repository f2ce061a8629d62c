package app.registration.usecase

import app.countries2.Country
import app.di.Result
import net.zennorel.domain.registration.RegisterUserUseCase

/**
 * Obtiene la lista de países.
 *
 * Llama al repositorio y actualiza [RegisterUserUseCase.countries] solo si el resultado es exitoso.
 * Devuelve el Result completo al llamante.
 */
internal suspend fun RegisterUserUseCase.getCountries(): Result<out Any> {
    return when (val result = registrationRepository.getProfiles()) {
        is Result.Success -> {
            // This cast is unchecked. On failure, countries keeps its previous value.
            countries = result.value as MutableList<Country>
            result
        }
        is Result.Failure -> result
    }
}
