/*
 * Holds country screen state as LiveData for one-shot error text, the country list and loading,
 * beside the use case that fills them.
 */
package app.countries

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.countries2.Country
import countrydata.GetCountriesUseCase
import app.util.Event

class CountriesViewModel(val getCountryCodesUseCase: GetCountriesUseCase) : ViewModel() {

    val errorMessage = MutableLiveData<Event<String>>()
    val countries = MutableLiveData<List<Country>>()
    val loading = MutableLiveData<Boolean>()

}
