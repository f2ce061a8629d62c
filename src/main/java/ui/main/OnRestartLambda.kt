/*
 * Refreshes session state on restart by loading the profile, logging out banned, deleted or
 * unregistered accounts, running background syncs for the rest, and then mapping the profile
 * status to a start screen.
 */
package ui.main

import androidx.lifecycle.viewModelScope
import app.di.Result
import app.model.ProfileStatus
import app.util.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.zennorel.data.model.exception.AccountNotRegisteredException

class OnRestartLambda(private val viewModel: MainViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = viewModel.getProfileUseCase.getProfile()
        if (result is Result.Success) {
           val profile = result.value
            // Banned and deleted profiles skip every sync and go straight to the logout below.
            if ((profile.status != ProfileStatus.BANNED) && (profile.status != ProfileStatus.DELETED)) {
                // Purchase resending runs as its own coroutine in viewModelScope, so it does not
                // hold up the syncs below, which run one after another here.
                viewModel.viewModelScope.launch(block = ResendPurchasesLambda(viewModel))
                viewModel.sendPushTokenUseCase.sendPushToken()
                viewModel.saveTimezoneUseCase.saveTimezone()
                viewModel.sendVersionUseCase.sendVersion()
                withContext(viewModel.sendSupportIdUseCase.dispatchers.io()) { viewModel.sendSupportIdUseCase.sendSupportId() }
                viewModel.checkSupportUnread()
                val screen = when(profile.status) {
                    ProfileStatus.EMPTY -> StartScreen.CREATE_USER
                    ProfileStatus.BOT_NEW -> StartScreen.CATEGORIES
                    ProfileStatus.BOT_CHOOSE_THERAPIST -> StartScreen.CHOOSE_THERAPIST
                    ProfileStatus.THERAPY -> StartScreen.CHATS
                    else -> null
                }
                // For example, THERAPY maps to CHATS: if startScreen is already CHATS nothing is
                // posted, otherwise CHATS is posted; an unmapped status gives null and logs out
                // unless startScreen is also null.
                if (screen != viewModel.startScreen) {
                    if (screen != null) {
                        viewModel.navigationEvents.postValue(Event(screen))
                    } else {
                        viewModel.logout()
                    }
                }
                // The dialog event fires for every mapped status, even when no navigation was
                // posted.
                if (screen != null) {
                    viewModel.dialogEvents.postValue(Event(Unit))
                }
            } else {
                viewModel.logout()
            }
        } else {
            if (result is Result.Failure) {
                val expectedException = result.exception
                // Any other failure leaves the session as it is.
                if (expectedException is AccountNotRegisteredException) {
                    viewModel.logout()
                }
            }
        }
    }
}
