/*
 * Runs the dream limit check in the view model's scope and reports the outcome through
 * dreamLimitReached as a one-shot Event, so the view model's use case and LiveData must be public.
 */
package garrodex.calendar

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.zennorel.data.model.exception.DreamLimitExceededException
import app.di.Result
import app.util.Event

fun GarrodexViewModel.checkDreamLimit() {
    viewModelScope.launch {
        when (val result = checkDreamLimitUseCase.checkDreamLimit()) {
            is Result.Failure -> {
                // Only DreamLimitExceededException posts false; success and every other failure
                // post true.
                if (result.exception is DreamLimitExceededException) {
                    dreamLimitReached.postValue(Event(false))
                } else {
                    dreamLimitReached.postValue(Event(true))
                }
            }
            is Result.Success -> dreamLimitReached.postValue(Event(true))
        }
    }
}

/**
 * The dream limit check as the calendar's click listeners start it.
 */
class CheckDreamLimitCoroutine(private val viewModel: GarrodexViewModel) {
    /**
     * Each call starts a new coroutine, and earlier calls are neither merged nor cancelled.
     */
    operator fun invoke() = viewModel.checkDreamLimit()
}
