package garrodex.calendar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.usecase.InterpretDreamUseCase
import app.util.State
import events.TrackAnalyticsEventUseCase

class AddDreamViewModel(
    val interpretDreamUseCase: InterpretDreamUseCase,
    val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase,

    ) : ViewModel() {
    /**
     * Holds the outcome of the last interpretation request as idle, error or success with the
     * dream id.
     */
    val interpretationResult = MutableLiveData<State<Int>>()

}
