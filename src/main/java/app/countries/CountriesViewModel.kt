package app.countries

import androidx.lifecycle.A_2
import androidx.lifecycle.ViewModel
import app.countries2.Country
import app.usecase.GetCountryCodesUseCase
import app.util.Event

/**
 * Exposes the countries list, a loading flag and error messages wrapped in Event.
 */
class CountriesViewModel(val getCountryCodesUseCase: GetCountryCodesUseCase) : ViewModel() {

    val errorMessage = A_2<Event<String>>()
    val countries = A_2<List<Country>>()
    val loading = A_2<Boolean>()

}
