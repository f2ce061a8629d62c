/*
 * Fetches the show list from the use case's repository; GetTvShowsUseCase.execute invokes it.
 */
package app.tvshows.usecase

class GetTvShowsContinuation(
	val useCase: GetTvShowsUseCase
) {

    suspend operator fun invoke() = useCase.tvShowsRepository.getTvShows()

}
