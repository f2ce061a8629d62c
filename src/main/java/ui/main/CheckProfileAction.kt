/*
 * Loads the profile and routes the app from it. A failure leads to onboarding, to logout or to an
 * error message. On success it runs the tracking and sync use cases, maps the profile status to a
 * start screen, and then hands the status to launch-data processing and a delayed check for unread
 * support messages.
 */
package ui.main

import app.model.ProfileStatus
import app.di.Result
import app.util.Event
import net.zennorel.data.model.exception.AccountNotRegisteredException
import net.zennorel.data.model.exception.EmptyProfileException

internal class CheckProfileAction(private val viewModel: MainViewModel) {

    suspend fun run() {
        when (val response = viewModel.getProfileUseCase.getProfile()) {
            is Result.Failure -> {
                val exception = response.exception
                when (exception) {
                    is EmptyProfileException -> {
                        viewModel.navigationEvents.setValue(
                            Event(StartScreen.ONBOARDING)
                        )
                    }
                    is AccountNotRegisteredException -> viewModel.logout()
                    else -> {
                        // An error without a message is dropped.
                        val message = exception.message
                        if (message != null) viewModel.errorMessages.setValue(Event(message))
                    }
                }
            }
            is Result.Success -> {
                // Their results are not checked, so none of these calls can stop the navigation
                // below.
                viewModel.trackProfileUseCase(response.data)
                viewModel.saveTimezoneUseCase.saveTimezone()
                viewModel.sendVersionUseCase.sendVersion()
                viewModel.sendPushTokenUseCase.sendPushToken()
                val balanceType = response.data.status
                // Only four statuses have a start screen; any other status gives null, and the
                // user is logged out instead of being navigated.
                when (balanceType) {
                    ProfileStatus.EMPTY -> { StartScreen.CREATE_USER }
                    ProfileStatus.BOT_NEW -> { StartScreen.CATEGORIES }
                    ProfileStatus.BOT_CHOOSE_THERAPIST -> { StartScreen.CHOOSE_THERAPIST }
                    ProfileStatus.THERAPY -> { StartScreen.CHATS }
                    else -> null
                }?.let {
                    viewModel.navigationEvents.setValue(
                        Event(it)
                    )
                    viewModel.dialogEvents.setValue(
                        Event(Unit)
                    )
                } ?: run {
                    viewModel.logout()
                }
                // This still runs after a logout caused by an unmapped status.
                viewModel.processLaunchData(balanceType)
                viewModel.checkSupportUnreadAfterDelay()
            }
        }
    }
}
