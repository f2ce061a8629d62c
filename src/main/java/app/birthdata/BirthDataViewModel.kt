/*
 * Reads the cached profile once at construction and publishes its birthday as a dateOfBirth event;
 * the other LiveData field and the public use cases are left for callers to drive.
 */
package app.birthdata

import events.TrackAnalyticsEventUseCase
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.Result
import horoscope.GetZodiacSignsUseCase
import app.horoscope.model.ZodiacSign
import app.util.Event
import app.util.State
import kotlinx.coroutines.launch
import java.time.LocalDateTime
import profile.GetCachedProfileUseCase
import profile.UpdateZodiacSignUseCase

/**
 * Holds the use cases that SaveBirthInfo runs against this model's zodiacSignResult.
 */
class BirthDataViewModel(
    val getZodiacSignsUseCase: GetZodiacSignsUseCase,
    val updateZodiacSignUseCase: UpdateZodiacSignUseCase,
    val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase,
    val getProfileUseCase: GetCachedProfileUseCase
) :
    ViewModel() {
    /**
     * Set at most once here, and only with a non-null birthday.
     */
    val dateOfBirth = MutableLiveData<Event<LocalDateTime>>()
    val zodiacSignResult = MutableLiveData<State<Event<ZodiacSign>>>()

    init {
        viewModelScope.launch {
            // Prefills dateOfBirth from the cached profile. A failed lookup or a missing birthday
            // leaves it unset.
            when (val result = getProfileUseCase.getProfile()) {
                is Result.Success -> {
                    // The birthday is a LocalDateTime, the same type dateOfBirth carries.
                    val birthday = result.value.birthday
                    if (birthday != null) {
                        // value is assigned directly because the coroutine resumes on
                        // viewModelScope's main dispatcher.
                        dateOfBirth.value = Event(birthday)
                    }
                }
                is Result.Failure -> Unit
            }

        }
    }

}
