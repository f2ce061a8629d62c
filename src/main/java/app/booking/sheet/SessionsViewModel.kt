/*
 * Holds the user's booked sessions and the loading, error and cancelling flags as live data for a
 * screen. getSessions loads the default month calendar and flattens every day's occupied slots
 * into one list. booking passes a slot to CancelSessionCoroutine, which reads this view model's
 * use case, edits that same list in place and clears isLoading when it finishes.
 */
package app.booking.sheet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.booking.OccupiedSlot
import calendar.CancelSlotUseCase
import calendar.CalendarUseCase
import app.di.Result
import app.tasks.postStringLiveData
import app.util.Event
import kotlinx.coroutines.launch
import net.zennorel.data.model.exception.NetworkException

class SessionsViewModel(
    val monthCalendarUseCase: CalendarUseCase,
    val cancelSlotUseCase: CancelSlotUseCase,
) : ViewModel() {
    val errorMessage = MutableLiveData<Event<String>>()
    val sessions = MutableLiveData<List<OccupiedSlot>>()
    val isLoading = MutableLiveData<Event<Boolean>>()
    val isCancelling = MutableLiveData<Event<Boolean>>()

    fun getSessions() {
        isLoading.postValue(Event(true))
        isCancelling.postValue(Event(false))
        viewModelScope.launch {
            when (val result = monthCalendarUseCase.getMonthCalendarDefault()) {
                is Result.Success -> {
                    // A mutable list is stored so that CancelSessionCoroutine can cast it and
                    // remove a cancelled slot in place; slots are added in the map's iteration
                    // order.
                    val list = mutableListOf<OccupiedSlot>()
                    result.data.slotsMap.forEach {
                        list.addAll(it.value.occupiedSlots)
                    }
                    sessions.value = list
                }

                is Result.Failure -> {
                    // Network failures are not reported as a message
                    if(result.exception !is NetworkException){
                        result.exception.message?.let { postStringLiveData(it, errorMessage) }
                    }
                    // isCancelling becomes true only when loading fails, and each call to
                    // getSessions first resets it to false.
                    isCancelling.value = Event(true)
                }
            }
            // Reached after either result, so loading always ends once the calendar request
            // returns.
            isLoading.value = Event(false)
        }
    }

    /**
     * Cancels a booked session; the list drops it once the server agrees.
     */
    fun booking(slot: OccupiedSlot) {
        // Set directly rather than posted, so booking must be called on the main thread;
        // CancelSessionCoroutine resets the flag to false.
        isLoading.value = Event(true)
        viewModelScope.launch { CancelSessionCoroutine(this@SessionsViewModel, slot).cancel() }
    }
}
