package app.tvshows.usecase

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.TvShowsRepository

/**
 * The fetch itself runs through GetTvShowContinuation, on the background dispatcher.
 */
class GetTvShowUseCase(
	val tvShowsRepository: TvShowsRepository,
	val schedulerProvider: AppDispatchers
) {

    suspend fun execute(tvShowId: Int) = withContext(schedulerProvider.backgroundDispatcher()) { GetTvShowContinuation(this@GetTvShowUseCase, tvShowId)() }
}
