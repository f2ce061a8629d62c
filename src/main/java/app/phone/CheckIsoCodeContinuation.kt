/*
 * Suspending step that looks up a country by ISO code on the use case's io dispatcher and reports
 * the result through the view model's LiveData fields. PhoneViewModel.checkIsoCode sets loading to
 * true before it launches this step in viewModelScope.
 */
package app.phone

import app.countries2.Country
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import net.zennorel.data.model.exception.EmptyCountriesListException
import app.registration.usecase.checkIsoCode
import app.di.Result
import app.util.Event

suspend fun CoroutineScope.checkIsoCode(viewModel: PhoneViewModel, isoCode: String) {
    when (val result = withContext(
            viewModel.registerUserUseCase.schedulerProvider.io()
    ) { viewModel.registerUserUseCase.checkIsoCode(isoCode) }) {
        is Result.Success -> {
            // Setting the country before validating lets validatePhone pass its non-null country
            // check.
            viewModel.currentCountry.value = (result.data as Country)
            // Rechecks only a number that was already typed.
            viewModel.phoneNumber?.let(viewModel::validatePhone)
            viewModel.countryListEmptyEvent.postValue(Event(false))
        }
        is Result.Failure -> {
            val errorMessage = result.exception.message
            // A message takes precedence, so an EmptyCountriesListException that has a message
            // goes to errorMessage.
            when {
                errorMessage != null -> viewModel.errorMessage.postValue((Event(errorMessage)))
                result.exception is EmptyCountriesListException -> viewModel.countryListEmptyEvent.postValue((Event(true)))
                else -> viewModel.unknownErrorEvent.value = (Event(true))
            }
        }
    }
    // Runs after either branch and clears the flag set by checkIsoCode.
    viewModel.loading.value = (false)
}
