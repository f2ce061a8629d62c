/*
 * Loads one zodiac sign's horoscopes for today and tomorrow, the full sign list and the sign
 * itself, all for the sign id read from the saved state, and publishes each as LiveData for the
 * horoscope screen. One coroutine started at construction runs the three loads in order and posts
 * each result as it arrives. Nothing here reloads them, so each instance serves a single sign id.
 */
package app.birthdata

import androidx.lifecycle.LiveData
import analytics.AnalyticsEvent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.horoscope.model.Horoscope
import app.horoscope.model.ZodiacSign
import app.di.Result
import app.util.State
import app.util.StateError
import app.util.StateIdle
import app.util.StateSuccess
import events.TrackAnalyticsEventUseCase
import horoscope.GetHoroscopeUseCase
import horoscope.GetZodiacSignUseCase
import horoscope.GetZodiacSignsUseCase
import java.time.LocalDate

/**
 * Takes the SavedStateHandle only to read the sign id once; it keeps no reference to it.
 */
class BirthDataConfirmViewModel(
    savedStateHandle: SavedStateHandle,
    private val getHoroscopeUseCase: GetHoroscopeUseCase,
    private val getZodiacSignUseCase: GetZodiacSignUseCase,
    private val getZodiacSignsUseCase: GetZodiacSignsUseCase,
    trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase) :
    ViewModel() {
    /**
     * Without the argument, signId is -1 and is still passed to both sign lookups.
     */
    private val signId: Int = savedStateHandle.get<Int>("ARG_SIGN_ID") ?: -1

    /**
     * Stays StateIdle until the last of the three loads returns; idle means the lookup has not
     * finished yet.
     */
    val zodiacSignState: MutableLiveData<State<ZodiacSign>> = MutableLiveData(StateIdle)
    /**
     * Keys are the LocalDate values requested, today and the next day as read when the load ran,
     * so views look entries up by LocalDate equality.
     */
    val horoscopeState: MutableLiveData<State<Map<LocalDate, Horoscope?>>> = MutableLiveData(StateIdle)
    /**
     * Has no value until the list load returns, unlike the two State fields that start idle.
     */
    val zodiacSignsState: MutableLiveData<List<ZodiacSign>> = MutableLiveData()

    init {
        // The loads run in sequence in one coroutine, so both sign states wait for the horoscope
        // lookup to return.
        viewModelScope.launch {
            // Failed horoscopes are kept as null entries
            horoscopeState.postValue(
                StateSuccess(
                    getHoroscopeUseCase.fromSignId(arrayOf(LocalDate.now(), LocalDate.now().plusDays(1)), signId)
                        .mapValues {
                            // Each date keeps its own key, so a failure for tomorrow still leaves
                            // today's horoscope.
                            when (val result = it.value) {
                                is Result.Failure -> null
                                is Result.Success -> result.data
                            }
                        }
                )
            )
            // A failed list load becomes an empty list, not an error, so the UI cannot tell
            // failure from no signs.
            zodiacSignsState.postValue(
                when (val result = getZodiacSignsUseCase()) {
                    is Result.Failure -> emptyList()
                    is Result.Success -> result.data
                }
            )
            // Unlike the list, this failure surfaces as StateError with the exception's message.
            zodiacSignState.postValue(
                when (val result = getZodiacSignUseCase(signId)) {
                    is Result.Failure -> StateError(result.exception.message, result.exception)
                    is Result.Success -> StateSuccess(result.data)
                }
            )
        }

        // Tracked once per ViewModel, before the loads finish and whether or not they succeed.
        trackAnalyticsEventUseCase.execute(AnalyticsEvent("horoscope_read", null))
    }

    /**
     * The sign list under the name the sign sheet reads.
     */
    val signs: LiveData<List<ZodiacSign>>
        get() = zodiacSignsState
}
