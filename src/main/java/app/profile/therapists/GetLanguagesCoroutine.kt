/*
 * Loads languages through the view model's use case and copies them into its pending items,
 * replacing the old contents; a failure with a message is posted as an error.
 */
package app.profile.therapists

import app.di.Result
import app.util.postStringLiveData

/**
 * Coroutine that handles get languages.
 */
class GetLanguagesCoroutine(
    private val viewModel: ChooseTherapistViewModel,
    private val replace: Boolean,
) {
    suspend fun run() {
            when (val result = viewModel.languagesUseCase.execute()) {
                is Result.Success -> {
                    viewModel.pendingItems.clear()
                    viewModel.pendingItems.addAll(result.data)
                    // With replace false an empty list is posted, while pending items still hold
                    // the fresh data.
                    viewModel.sectionItems.postValue(if (replace) viewModel.pendingItems else emptyList())
                }
                is Result.Failure -> result.exception.message?.let {
                    postStringLiveData(it, viewModel.errorMessage)
                }
                else -> Unit
            }
        }
}
