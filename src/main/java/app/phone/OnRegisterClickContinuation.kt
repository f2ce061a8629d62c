/*
 * Suspending registration flow that onNextClick launches after it disables Next. It logs an
 * sms_request event and registers the phone on the io dispatcher. On success it sends the push
 * token before publishing the login data. On failure it reports to bannedMessage, errorMessage or
 * unknownErrorEvent.
 */
package app.phone

import analytics.AnalyticsEvent
import app.auth.LoginData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import net.zennorel.data.model.exception.AccountBannedException
import app.di.Result
import app.util.Event

suspend fun CoroutineScope.onRegisterClick(viewModel: PhoneViewModel, phone: String) {
    // Track register attempt
    viewModel.trackAnalyticsEventUseCase.track(AnalyticsEvent("sms_request", null))

    when (val result = withContext(
            viewModel.registerUserUseCase.schedulerProvider.io()
    ) { viewModel.registerUserUseCase.registerUser(phone) }) {
        is Result.Success -> {
            // Send push token
            withContext(
                    viewModel.sendPushTokenUseCase.appDispatchers.io()
            ) { viewModel.sendPushTokenUseCase.sendPushToken() }
            // Assumes a successful registration carries LoginData.
            val loginData = (result.data as LoginData)
            viewModel.loginData.value = (
                when {
                    // With no registered phone, the phone is rebuilt by plain concatenation, for
                    // example code "+1" and "5550100" give "+15550100". The use case's country
                    // must be set, for example by changeCountry, or the !! throws.
                    loginData.registeredPhone == null -> {
                        // Registered phone is missing: rebuild it from the current country code and the entered phone
                        val phoneForFirestore = viewModel.registerUserUseCase.country!!.code +
                                viewModel.registerUserUseCase.lastRegisteredPhone
                        Event(
                                LoginData(
                                        registeredPhone = phoneForFirestore,
                                        isNewUser = loginData.isNewUser, userUuid = loginData.userUuid
                                )
                        )
                    }
                    else -> Event(loginData)
                }
            )
        }
        is Result.Failure -> {
            val errorMessage = result.exception.message
            when {
                // A banned exception with empty message text skips this case and is posted to
                // errorMessage instead.
                result.exception is AccountBannedException && !errorMessage.isNullOrEmpty() -> viewModel.bannedMessage.postValue(
                        Event(errorMessage)
                )
                errorMessage != null -> viewModel.errorMessage.postValue(
                        Event(errorMessage)
                )
                else -> viewModel.unknownErrorEvent.value = (Event(true))
            }
        }
    }
    // Re-enables Next after either outcome, undoing onNextClick's false, but loading is left
    // unchanged.
    viewModel.isValid.value = (true)
}
