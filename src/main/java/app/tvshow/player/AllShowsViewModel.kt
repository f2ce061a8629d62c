/*
 * Loads the TV show list once, when the view model is created, and exposes it and any load error
 * through live data; it also keeps a flag that toggle() flips.
 */
package app.tvshow.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.Result
import app.util.Event
import app.util.postStringLiveData
import app.media.TvShow
import app.tvshows.usecase.GetTvShowsUseCase
import kotlinx.coroutines.launch

class AllShowsViewModel(private val getTvShowsUseCase: GetTvShowsUseCase) : ViewModel() {
	val tvShows = MutableLiveData<List<TvShow>>()

	val errors = MutableLiveData<Event<String>>()

	init {
		viewModelScope.launch {
			when (val result = getTvShowsUseCase.execute()) {
				is Result.Failure -> {
					val throwable: Throwable = result.exception
					throwable.message?.let { error ->
						postStringLiveData(error, errors)
					}
					// An empty list is posted on failure so observers still get a value; other
					// Result cases post nothing.
					tvShows.postValue(emptyList())
				}

				is Result.Success -> tvShows.postValue(result.data)

				else -> {}
			}
		}
	}

	// The state of the player's toggle button; each tap flips it.
	var toggled = false

	fun toggle() {
		toggled = !toggled
	}
}
