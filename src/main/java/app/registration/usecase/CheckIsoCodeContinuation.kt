package app.registration.usecase

import android.text.TextUtils
import app.countries2.Country
import app.di.Result
import kotlinx.coroutines.withContext
import net.zennorel.domain.registration.RegisterUserUseCase
import net.zennorel.data.model.exception.EmptyCountriesListException
import java.util.Locale
import java.util.MissingResourceException

/**
 * Resuelve el código ISO ("ES", "FR", etc.) al objeto [Country] completo.
 *
 * Construye el locale como {language_del_sistema}-{iso} y compara su código
 * ISO3 con el de cada país de la lista.
 */
internal suspend fun RegisterUserUseCase.checkIsoCode(isoCode: String): Result<out Any> {
    // Carga la lista de países desde el backend
    withContext(schedulerProvider.ui()) {
        // Runs even when country is already resolved, so the list is refreshed on every call that
        // succeeds.
        getCountries()
    }
    // A cached country is returned whatever isoCode was passed.
    country?.let { return Result.success(it) } // país ya resuelto desde un flujo anterior

    val iso = if (TextUtils.isEmpty(isoCode)) "ES" else isoCode // ES como fallback por defecto
    val locale = Locale(Locale.getDefault().language, iso)
    return if (countries.isNotEmpty()) {
        try {
            for (country1 in countries) {
                // For example, "ES" gives "ESP". isO3Country throws MissingResourceException for a
                // region without an alpha-3 code, which is caught below.
                if (country1.isoCode == locale.isO3Country) { // ISO3166-1 alpha-3 (ej: "ESP")
                    country = country1
                    return Result.success(country1)
                }
            }
            // No match is reported with the same exception as an empty list.
            Result.failure(EmptyCountriesListException()) // ISO no encontrado en la lista del backend
        } catch (e: MissingResourceException) {
            Result.failure(e)
        }
    } else Result.failure(EmptyCountriesListException())
}
