/*
 * Keeps the dreams from the observed flow in a local list and publishes a growing prefix of it, 20
 * per page, as allDreams. Per-date counts and the selected date's dreams are derived from
 * allDreams. loadDreams reveals one more local page and asks getDreams for more from the number
 * already fetched; each emission of the observed flow refills the local list and republishes the
 * current prefix.
 */
package garrodex.calendar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.launch
import kotlin.math.ceil
import dream.api.Dream
import app.di.Result
import app.usecase.AssessDreamUseCase
import app.usecase.CheckDreamLimitUseCase
import app.usecase.GarrodexUseCase
import app.usecase.GetDreamsUseCase
import app.usecase.ObserveDreamsUseCase
import app.util.Event

class GarrodexViewModel(
    private val getDreamsUseCase: GetDreamsUseCase,
    private val observeDreamsUseCase: ObserveDreamsUseCase,
    val assessDreamUseCase: AssessDreamUseCase,
    private val observeAnalyzedDreamUseCase: GarrodexUseCase,
    val checkDreamLimitUseCase: CheckDreamLimitUseCase
) : ViewModel() {

    val selectedDate = MutableLiveData<LocalDate?>()

    val allDreams = MutableLiveData<List<Dream>>()
    /**
     * For example, two dreams on one date and one on another give those dates mapped to 2 and 1.
     */
    val dreamCountsByDate = allDreams.map(DreamCountByDate)
    /**
     * The counts under the name the day screen's opener reads.
     */
    val dreamCounts: LiveData<Map<LocalDate, Int>>
        get() = dreamCountsByDate
    var isLastPage = false
    /**
     * Recomputed when either source changes; a null date passes the whole revealed list, and
     * orEmpty covers a list that hasn't been posted yet.
     */
    val selectedDreams = MediatorLiveData<List<Dream>>().apply {
        addSource(allDreams) { allDreams ->
            val date = selectedDate.value
            value = if (date != null) allDreams.filter { it.date == date } else allDreams
        }
        addSource(selectedDate) { date ->
            val allDreams = allDreams.value.orEmpty()
            value = if (date != null) allDreams.filter { it.date == date } else allDreams
        }
    }
    val errorMessage = MutableLiveData<Event<String?>>()
    val latestDream = MutableLiveData<Dream>()
    val dreamLimitReached = MutableLiveData<Event<Boolean>>()
    private var loadedCount = 0
    private var isLoadingDreams = false
    private val pageSize = 20
    private var currentPage = 1
    private val dreamList = ArrayList<Dream>()

    init {
        viewModelScope.launch {
            observeAnalyzedDreamUseCase.observeAnalyzedDream()
                .collect {
                    latestDream.postValue(it)
                }
        }
        viewModelScope.launch {
            observeDreamsUseCase.observeDreams()
                .collect {
                    dreamList.clear()
                    dreamList.addAll(it)
                    updatePage()
                }
        }
        loadDreams()
    }

    private object DreamCountByDate : (List<Dream>) -> Map<LocalDate, Int> {
        override fun invoke(dreams: List<Dream>): Map<LocalDate, Int> {
            return dreams.groupingBy(Dream::date).eachCount()
        }
    }

    fun loadDreams(){
        // Once an empty fetch sets isLastPage, local pages stop being revealed too.
        if (isLoadingDreams || isLastPage) {
            return
        }
        isLoadingDreams = true
        // Reveal one more page of the dreams already held locally, if there is one
        val totalPages = ceil(dreamList.size.toDouble() / pageSize).toInt()
        if (currentPage <= totalPages) {
            currentPage++
            updatePage()
        }
        viewModelScope.launch {
            when(val result = getDreamsUseCase.getDreams(loadedCount)) {
                is Result.Success -> {
                    loadedCount += result.data.size
                    isLastPage = result.data.isEmpty()
                }
                is Result.Failure -> {
                    errorMessage.postValue(Event(result.exception.message))
                }
            }
            // Cleared only after the fetch returns, so calls made in the meantime return early.
            isLoadingDreams = false
        }
    }

    private fun updatePage() {
        val start = 0
        val end = currentPage * pageSize
        val currentList = dreamList.subList(start, minOf(end, dreamList.size))
        // The copy detaches the posted list from dreamList, whose later clear and addAll would
        // otherwise change the view that subList returns.
        allDreams.postValue(currentList.toList())
    }
}
