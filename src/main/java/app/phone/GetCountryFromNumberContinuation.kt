/*
 * Suspending step that onPhoneChanged launches when a character is inserted into text starting
 * with "+". It resolves the country from the number on the io dispatcher, then updates the shown
 * dial code or reports the failure. It does not set currentCountry, so validation does not change.
 */
package app.phone

import app.countries2.Country
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import net.zennorel.data.model.exception.EmptyCountriesListException
import app.registration.usecase.getCountriesFromNumber
import app.di.Result
import app.util.Event

suspend fun CoroutineScope.getCountryFromNumber(viewModel: PhoneViewModel, phoneNumber: String) {
    when (val result = withContext(
            viewModel.registerUserUseCase.schedulerProvider.io()
    ) { viewModel.registerUserUseCase.getCountriesFromNumber(phoneNumber) }) {
        is Result.Success -> {
            // Only the code is published, and a later changeCountry replaces it.
            viewModel.countryCode.value = (result.data as Country).code
            viewModel.countryListEmptyEvent.postValue((Event(false)))
        }
        is Result.Failure -> {
            val errorMessage = result.exception.message
            // The message check comes first, so only an EmptyCountriesListException with no
            // message raises countryListEmptyEvent.
            when {
                errorMessage != null -> viewModel.errorMessage.postValue(Event(errorMessage))
                result.exception is EmptyCountriesListException -> viewModel.countryListEmptyEvent.postValue((Event(true)))
                else -> viewModel.unknownErrorEvent.value = (Event(true))
            }
        }
    }
    viewModel.loading.value = (false)
}
