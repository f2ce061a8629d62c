/*
 * Cancels one occupied slot through the view model's use case. On success it removes that slot
 * from the shared sessions list; on failure it posts the error message, and either way it ends by
 * clearing the loading flag.
 */
package app.booking.sheet

import app.booking.OccupiedSlot
import app.di.Result
import app.tasks.postStringLiveData
import app.util.Event

class CancelSessionCoroutine(
    private val viewModel: SessionsViewModel,
    private val slot: OccupiedSlot
) {
    suspend fun cancel(){
        when(val result = viewModel.cancelSlotUseCase.cancelSlot(slot, slot.ownerUuid!!)){
            is Result.Success -> {
                val list = viewModel.sessions.value
                if (list != null) {
                    // Removes the cancelled slot from the current list in place
                    (list as MutableList<OccupiedSlot>).removeAll { s -> s.uuid == slot.uuid }
                    // Assigning the same list object back makes the live data emit again, so
                    // observers see the removal.
                    viewModel.sessions.value = list
                }
            }
            is Result.Failure -> {
                result.exception.message?.let { postStringLiveData(it, viewModel.errorMessage) }
            }
        }
        // Runs after either branch, so loading ends on success and on failure alike.
        viewModel.isLoading.value = Event(false)
    }
}
