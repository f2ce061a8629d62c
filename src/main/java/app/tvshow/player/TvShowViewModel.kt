/*
 * Loads one show and its episodes for the show id in saved state, starting both requests when the
 * view model is created. They run as two coroutines in viewModelScope, so neither waits on the
 * other, and both end when the view model is cleared. Results are posted to LiveData for the
 * fragment to observe.
 */
package app.tvshow.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.Result
import app.util.Event
import app.media.Episode
import app.media.TvShow
import app.tvshows.usecase.GetEpisodesUseCase
import app.tvshows.usecase.GetTvShowUseCase
import kotlinx.coroutines.launch

class TvShowViewModel(savedStateHandle: SavedStateHandle,
            private val getEpisodesUseCase: GetEpisodesUseCase,
            private val getTvShowUseCase: GetTvShowUseCase
) : ViewModel() {

    /**
     * A missing id becomes -1, which is passed to both use cases unchanged.
     */
    private val showId = savedStateHandle.get<Int>("ARG_SHOW_ID") ?: -1
    val tvShow = MutableLiveData<TvShow>()
    val episodes = MutableLiveData<List<Episode>>()
    val errorMessage = MutableLiveData<Event<String?>>()
    val navigationEvent = MutableLiveData<Event<ShareState?>>()

    init {
        viewModelScope.launch {
            getTvShowUseCase.execute(showId).apply {
                // On failure only an error event is posted and tvShow stays unset, so the
                // fragment's show observer never runs.
                when (this) {
                    is Result.Failure -> errorMessage.value = Event(error.message)
                    is Result.Success -> tvShow.value = data
                }
            }
        }
        viewModelScope.launch {
            getEpisodesUseCase.execute(showId).apply {
                // A failure yields an empty list rather than an error, so the fragment still hides
                // its loading group.
                episodes.value =
                    when (this) {
                        is Result.Failure -> emptyList()
                        is Result.Success -> data
                    }
            }
        }

    }
}
