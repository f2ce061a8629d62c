/*
 * Loads one show and its episodes for the show id passed in saved state, running each use-case
 * continuation on the background dispatcher. The two loads start as separate coroutines in
 * viewModelScope, so they run independently and neither waits for the other. Both are cancelled
 * when the view model is cleared.
 */
package app.tvshow.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import events.TrackAnalyticsEventUseCase
import app.di.Result
import app.util.Event
import app.media.Episode
import app.media.TvShow
import app.tvshows.usecase.GetEpisodesContinuation
import app.tvshows.usecase.GetEpisodesUseCase
import app.tvshows.usecase.GetTvShowContinuation
import app.tvshows.usecase.GetTvShowUseCase
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EpisodeViewModel(savedStateHandle: SavedStateHandle, private val getEpisodesUseCase: GetEpisodesUseCase, private val getTvShowUseCase: GetTvShowUseCase, val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase) : ViewModel() {
    /**
     * A missing argument becomes -1, and that value is still passed to both loads.
     */
    val showId = savedStateHandle.get<Int>("ARG_SHOW_ID") ?: -1
    var currentShow: TvShow? = null
    val progressSteps = setOf(0, 10, 25, 50, 75, 90, 100)
    // LiveData
    val episodesLiveData = MutableLiveData<List<Episode>>()
    val shareStateLiveData = MutableLiveData<Event<ShareState>>()

    init {
        viewModelScope.launch {
            val continuation = withContext(getTvShowUseCase.schedulerProvider.backgroundDispatcher()) { GetTvShowContinuation(getTvShowUseCase, showId)() }
            if (continuation is Result.Success) {
                // On failure, currentShow simply stays null.
                currentShow = continuation.value
            }
        }
        viewModelScope.launch {
            val continuation = withContext(getEpisodesUseCase.schedulerProvider.backgroundDispatcher()) { GetEpisodesContinuation(getEpisodesUseCase, showId)() }
            val episodes = when (continuation) {
                is Result.Failure -> {
                    // A failed load is shown as an empty list rather than an error, so observers
                    // cannot tell a failure from a show with no episodes.
                    emptyList()
                }
                is Result.Success -> {
                    continuation.value
                }
            }
            episodesLiveData.postValue(episodes)
        }
    }
}
