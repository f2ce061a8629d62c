package app.tvshows.usecase

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.ContentRepository2

/**
 * Holds dependencies only; the fetch itself runs through GetTvShowContinuation.
 */
class GetTvShowUseCase(
	val tvShowsRepository: ContentRepository2,
	val schedulerProvider: AppDispatchers
) {

}
