package app.tvshows.usecase

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.TvShowsRepository

/**
 * Holds dependencies only; the fetch itself runs through GetTvShowsContinuation.
 */
class GetTvShowsUseCase(
	val tvShowsRepository: TvShowsRepository,
	val schedulerProvider: AppDispatchers
) {

}
