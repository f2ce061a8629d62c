package app.tvshows.usecase

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.TvShowsRepository

/**
 * The fetch itself runs through GetEpisodesContinuation, on the background dispatcher.
 */
class GetEpisodesUseCase(
	val tvShowsRepository: TvShowsRepository,
	val schedulerProvider: AppDispatchers
) {

    suspend fun execute(showId: Int) = withContext(schedulerProvider.backgroundDispatcher()) { GetEpisodesContinuation(this@GetEpisodesUseCase, showId)() }
}
