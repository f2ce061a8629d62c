/*
 * Backs the language screen. The fragment calls the public getLanguagesUseCase directly.
 * onLanguageClicked runs the update use case in a coroutine and reports the result through
 * LiveData: the locale on success, or the exception message on failure.
 */
package app.languages

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.Result
import app.language.LanguageData
import locale.GetLanguagesUseCase
import locale.UpdateLanguageUseCase
import app.util.Event
import kotlinx.coroutines.launch
import java.util.Locale

internal class LanguagesViewModel(
    val getLanguagesUseCase: GetLanguagesUseCase,
    val updateLanguageUseCase: UpdateLanguageUseCase
) : ViewModel() {

    val languages = MutableLiveData<List<LanguageData>>()

    val locale = MutableLiveData<Event<Locale>>()

    val error = MutableLiveData<Event<String?>>()

    fun onLanguageClicked(locale: Locale) {
        viewModelScope.launch {
            // viewModelScope starts on the main dispatcher, so value can be set directly, and the
            // coroutine is cancelled when the ViewModel is cleared.
            when (val result = updateLanguageUseCase(locale)) {
                is Result.Success -> {
                    // Qualified because the parameter locale shadows the property.
                    this@LanguagesViewModel.locale.value = Event(locale)
                }
                is Result.Failure -> {
                    // The message may be null, and the fragment ignores that case.
                    error.value = Event(result.exception.message)
                }
                else -> {}
            }
        }
    }
}
