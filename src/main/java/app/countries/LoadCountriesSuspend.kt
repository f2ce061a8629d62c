/*
 * Loads country codes through the view model's use case and posts the list or the error text, then
 * clears loading.
 */
package app.countries

import app.di.Result
import app.util.Event
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.loadCountriesSuspend(
    vm: CountriesViewModel
) {
    when (val result = vm.getCountryCodesUseCase.loadCountryCodes()) {
        is Result.Success -> {
                val countries = result.data
                vm.countries.postValue(countries)
        }

        is Result.Failure -> {
            result.error.message?.let { vm.errorMessage.postValue(Event(it)) }
        }
    }
    // Set directly rather than posted, so this must run on the main thread.
    vm.loading.value = false
}
