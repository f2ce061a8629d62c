/*
 * Reads the cached profile and, only when that read succeeds, passes its status on to the view
 * model's launch-data handling.
 */
package ui.main

import app.di.Result

internal class CheckLaunchDataAction(private val viewModel: MainViewModel) {

    suspend fun run() {
        val profile = viewModel.getCachedProfileUseCase.getProfile()
        if (profile is Result.Success) {
            viewModel.processLaunchData(profile.data.status)
        }
    }
}
