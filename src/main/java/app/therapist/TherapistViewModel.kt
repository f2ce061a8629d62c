/*
 * Loads page 0 in init and appends later pages through loadMore. It publishes the merged list with
 * the payment flag, one-shot loading events around each request, and one-shot error messages.
 * profileViewed turns visible positions into uuids for the view counter. viewModelScope runs on
 * the main thread and the use case returns there, so page and isLastPage are changed from only
 * that thread and need no locking.
 */
package app.therapist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.Result
import app.profile.usecases.GetNewTherapistsUseCase
import app.profile.usecases.IncrementProfileViewsUseCase
import app.util.Event
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import therapist.Therapist

/**
 * Loads new therapists page by page. Positions given to profileViewed index into the list held in
 * therapistsLiveData.
 */
class TherapistViewModel(private val getNewTherapistsUseCase: GetNewTherapistsUseCase,
    val incrementProfileViewsUseCase: IncrementProfileViewsUseCase): ViewModel() {
    /**
     * The list, paired with the isPaymentRequired flag from the latest result.
     */
    val therapistsLiveData = MutableLiveData<Pair<List<Therapist>, Boolean>>()
    /**
     * Holds the failed request's exception message, which is null when the exception has none.
     */
    val errorLiveData = MutableLiveData<Event<String?>>()
    /**
     * Receives true when a request starts and false when it ends, whether it succeeded or failed.
     */
    val loadingLiveData = MutableLiveData<Event<Boolean>>()

    /**
     * The last page requested: init asks for 0, and loadMore raises it by one before each request.
     */
    private var page = 0
    /**
     * Set only from a loadMore result. Nothing resets it, so once it is true, paging stays stopped
     * for this ViewModel.
     */
    private var isLastPage = false
    var loadJob: Job? = null

    /**
     * Page 0 is requested once per ViewModel, so a recreated fragment keeps the loaded list.
     */
    init {
        // setValue must be called on the main thread, so this ViewModel has to be created there.
        // It makes true visible immediately.
        loadingLiveData.value = Event(true)
        viewModelScope.launch {
            when (val result = getNewTherapistsUseCase(true, page)) {
                is Result.Success -> {
                    // The second component, the page's last flag, is skipped. Paging therefore
                    // ends only when a page comes back empty, even if the server marked page 0 as
                    // the last.
                    val (therapistList, _, isPaymentRequired) = result.value
                    // therapistList.list is the BaseListInfo's list, and the coupon next to it is
                    // not used here.
                    therapistsLiveData.postValue(therapistList.list to isPaymentRequired)
                }
                is Result.Failure -> errorLiveData.postValue(Event(result.exception.message))
            }
            loadingLiveData.postValue(Event(false))
        }
    }
    fun loadMore() {
        if (isLastPage) return
        // Only one loadMore request runs at a time. The load started in init is not tracked here.
        if (loadJob?.isActive == true) return
        // Set synchronously before launching, so the true event always comes before the false that
        // is posted when the job ends.
        loadingLiveData.value = Event(true)
        loadJob = viewModelScope.launch {
            // The page number advances before the request and is stepped back if it fails.
            when (val result = getNewTherapistsUseCase(true, ++page)) {
                is Result.Success -> {
                    val (therapistList, _, isPaymentRequired) = result.value
                    val items = therapistList.list
                    // An empty page ends paging, and later loadMore calls return at once.
                    isLastPage = items.isEmpty()
                    val currentList = therapistsLiveData.value
                    // The new page goes after the loaded ones: [A, B] plus page [C] becomes [A, B, C].
                    val newList = (currentList?.first ?: emptyList()) + items
                    // The payment flag always comes from the newest page and replaces the earlier
                    // one.
                    therapistsLiveData.postValue(newList to isPaymentRequired)
                }
                is Result.Failure -> {
                    // For example, if page 2 fails, page goes back to 1 and the next loadMore asks
                    // for page 2 again.
                    page--
                    errorLiveData.postValue(Event(result.exception.message))
                }
            }
            loadingLiveData.postValue(Event(false))
        }
    }

    fun profileViewed(visibleItemPositions: Iterable<Int>) {
        val uuids = ArrayList<String>()
        val (currentList, _) = therapistsLiveData.value ?: (emptyList<Therapist>() to false)
        val size = currentList.size
        for (index in visibleItemPositions) {
            // Positions outside the current list are dropped; with no list yet, all of them are.
            // The use case is still called when none remain.
            if (index >= 0 && index < size) {
                // A position that appears twice in visibleItemPositions adds its uuid twice.
                uuids.add(currentList[index].uuid)
            }
        }
        // Launched in viewModelScope, so the increment is cancelled if the ViewModel is cleared
        // before it finishes.
        viewModelScope.launch {
            incrementProfileViewsUseCase.incrementProfileViews(uuids)
        }
    }
}
