/*
 * Fetches one show by id from the use case's repository; GetTvShowUseCase.execute invokes it.
 */
package app.tvshows.usecase

class GetTvShowContinuation(
    val useCase: GetTvShowUseCase,
    val tvShowId: Int
) {
    suspend operator fun invoke() = useCase.tvShowsRepository.getTvShow(tvShowId)
}
