/*
 * Fetches one episode by id from the use case's repository when invoked.
 */
package app.tvshows.usecase

class GetEpisodeContinuation(
	val useCase: GetEpisodeUseCase,
	val episodeId: Int
) {

    suspend operator fun invoke() = useCase.tvShowsRepository.getEpisode(episodeId)

}
