package app.tvshows.usecase

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.ContentRepository2

/**
 * Holds dependencies only; the fetch itself runs through GetEpisodesContinuation.
 */
class GetEpisodesUseCase(
	val tvShowsRepository: ContentRepository2,
	val schedulerProvider: AppDispatchers
) {

}
