/*
 * Posts the cached profile's zodiac value as a chat list event, and posts nothing when the cached
 * profile cannot be read.
 */
package ui.main

import app.di.Result
import app.util.Event

internal class CheckZodiacSignAction(private val viewModel: MainViewModel) {

    suspend fun run() {
        val profile = viewModel.getCachedProfileUseCase.getProfile()
        if (profile is Result.Success) {
            viewModel.chatListEvents.postValue(
                Event(profile.data.zodiac)
            )
        }
    }
}
