package ui.main

import app.dispatch2.BalanceType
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
                        viewModel.navigationEvents.k(
                            Event(StartScreen.ONBOARDING)
                        )
                    }
                    is AccountNotRegisteredException -> viewModel.handleAccountNotRegistered()
                    else -> {
                        val message = exception.message
                        if (message != null) viewModel.errorMessages.k(Event(message))
                    }
                }
            }
            is Result.Success -> {
                // These calls run one after another, only after a successful profile fetch and
                // before any navigation.
                viewModel.subscribeOnProfile()
                viewModel.trackProfileUseCase.run()
                viewModel.saveTimezoneUseCase.run()
                viewModel.sendVersionUseCase.run()
                viewModel.sendPushTokenUseCase.run()
                val balanceType = response.data.balanceType
                // Only these four balance types pick a start screen. Any other value is handled as
                // an unregistered account.
                when (balanceType) {
                    BalanceType.EMPTY -> { StartScreen.CREATE_USER }
                    BalanceType.BOT_NEW -> { StartScreen.CATEGORIES }
                    BalanceType.BOT_CHOOSE_THERAPIST -> { StartScreen.CHOOSE_THERAPIST }
                    BalanceType.THERAPY -> { StartScreen.CHATS }
                    else -> null
                }?.let {
                    viewModel.navigationEvents.k(
                        Event(it)
                    )
                    viewModel.dialogEvents.k(
                        Event(Unit)
                    )
                } ?: run {
                    viewModel.handleAccountNotRegistered()
                }
                // Runs after every successful fetch, whichever branch above was taken.
                viewModel.processLaunchData(balanceType)
                viewModel.checkSupportUnreadFromProfile()
            }
        }
    }
}
