package app.tvshows.usecase

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.TvShowsRepository

/**
 * The fetch itself runs through GetTvShowsContinuation, on the background dispatcher.
 */
class GetTvShowsUseCase(
	val tvShowsRepository: TvShowsRepository,
	val schedulerProvider: AppDispatchers
) {

    suspend fun execute() = withContext(schedulerProvider.backgroundDispatcher()) { GetTvShowsContinuation(this@GetTvShowsUseCase)() }
}
