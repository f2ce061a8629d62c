package app.countries

import app.di.Result
import app.tasks.BundleHelpers
import kotlinx.coroutines.CoroutineScope

/**
 * Loads country codes and publishes either the list or an error message, then clears loading.
 */
suspend fun CoroutineScope.loadCountriesSuspend(
    vm: CountriesViewModel
) {
    when (val result = vm.getCountryCodesUseCase.loadCountryCodes()) {
        is Result.Success -> {
                val countries = result.get()
                vm.countries.k(countries)
        }

        is Result.Failure -> {
            // A failure without a message posts no event.
            result.error.message?.let { BundleHelpers.postEvent(it, vm.errorMessage) }
        }
    }
    // Runs after both branches, so loading is cleared on success and failure alike.
    vm.loading.j(false)
}
