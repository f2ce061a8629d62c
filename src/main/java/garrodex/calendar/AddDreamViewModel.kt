/*
 * Holds the use cases for adding a dream and exposes interpretationResult, which addDreamJob fills
 * with idle, error or success states; addDream launches that job in viewModelScope, so it is
 * cancelled when the view model is cleared.
 */
package garrodex.calendar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.launch
import app.usecase.InterpretDreamUseCase
import app.util.State
import events.TrackAnalyticsEventUseCase

class AddDreamViewModel(
    val interpretDreamUseCase: InterpretDreamUseCase,
    val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase,

    ) : ViewModel() {
    /**
     * On success the Int payload is the id of the interpreted result.
     */
    val interpretationResult = MutableLiveData<State<Int>>()

    // Interprets the dream written for the date; the result arrives in interpretationResult.
    fun addDream(date: LocalDate, text: String) {
        viewModelScope.launch { addDreamJob(this@AddDreamViewModel, date, text) }
    }
}
