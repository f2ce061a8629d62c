/*
 * Fetches the countries on the IO dispatcher and flags the one that matches selectedCountry. The
 * picker must set selectedCountry before it calls loadCountryCodes.
 */
package countrydata

import app.countries2.Country
import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.RegistrationRepository

/**
 * Loads the country list for the picker, marking the country the picker was opened with.
 */
class GetCountriesUseCase(
    private val profileRepository: RegistrationRepository,
    private val appDispatchers: AppDispatchers
) {
    /** The country chosen before the picker opened; set by the picker. */
    var selectedCountry: Country? = null

    suspend fun loadCountryCodes(): Result<List<Country>> = withContext(appDispatchers.io()) {
        // Only on success, the flags are set on the returned objects themselves. A match needs
        // both code and isoCode to be equal, and every other country gets false, so an earlier
        // selection is cleared.
        profileRepository.getProfiles().mapSuccess { countries ->
            countries.onEach { it.isSelected = it.code == selectedCountry?.code && it.isoCode == selectedCountry?.isoCode }
        }
    }
}
