/*
 * Fetches a show's episodes from the use case's repository when invoked;
 * GetEpisodesUseCase.execute calls it on the background dispatcher.
 */
package app.tvshows.usecase

class GetEpisodesContinuation(
	val useCase: GetEpisodesUseCase,
	val showId: Int
) {

    suspend operator fun invoke() = useCase.tvShowsRepository.getEpisodes(showId)

}
