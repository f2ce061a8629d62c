/*
 * Fetches one episode by id on the use case's io dispatcher, then posts it wrapped in an Event to
 * the view model's profile events only on success; failures post nothing.
 */
package ui.main

import app.di.Result
import app.tvshows.usecase.GetEpisodeContinuation
import app.util.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class GetEpisodeLambda(private val viewModel: MainViewModel, private val episodeId: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
      val useCase = viewModel.getEpisodeUseCase
      val result = withContext(useCase.schedulerProvider.io()) { GetEpisodeContinuation(useCase, episodeId)() }
      if (result is Result.Success) {
          viewModel.profileEvents.postValue(Event(result.value))
      }
    }
}
