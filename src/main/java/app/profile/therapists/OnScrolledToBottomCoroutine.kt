package app.profile.therapists

/**
 * Coroutine that handles scrolled to bottom.
 */
class OnScrolledToBottomCoroutine(
    private val viewModel: TherapistProfileViewModel,
) {
    /**
     * Each call asks the view model for reviews; paging state, if any, lives there.
     */
    suspend fun run() {
        viewModel.loadReviews()
    }
}
