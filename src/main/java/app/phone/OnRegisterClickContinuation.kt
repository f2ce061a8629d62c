package app.phone

import analytics.AnalyticsEvent
import app.auth.LoginData
import app.helpers.ConstantMappers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import net.zennorel.data.model.exception.AccountBannedException
import app.registration.usecase.RegisterUserCoroutine
import app.di.Result
import app.tasks.BundleHelpers
import usecases.SendPushTokenCoroutine
import app.util.Event

/**
 * The analytics event is tracked before the request, so it counts attempts, including failed ones.
 */
suspend fun CoroutineScope.onRegisterClick(viewModel: PhoneViewModel, phone: String) {
    // Track register attempt
    viewModel.trackAnalyticsEventUseCase.track(AnalyticsEvent("sms_request", null))

    when (val result = withContext(
            viewModel.registerUserUseCase.schedulerProvider.io(),
            RegisterUserCoroutine(viewModel.registerUserUseCase, phone, null)
    )) {
        is Result.Success -> {
            // Send push token
            withContext(
                    viewModel.sendPushTokenUseCase.schedulerProvider.io(),
                    SendPushTokenCoroutine(viewModel.sendPushTokenUseCase, null)
            )
            val loginData = (result.data as LoginData)
            viewModel.loginData.j(
                when {
                    // Observers force-unwrap registeredPhone, so a null value is replaced here
                    // rather than passed on.
                    loginData.registeredPhone == null -> {
                        // Registered phone is missing: rebuild it from the current country code and the entered phone
                        val phoneForFirestore = ConstantMappers.concatPair(
                                viewModel.registerUserUseCase.country!!.code,
                                viewModel.registerUserUseCase.lastRegisteredPhone
                        )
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
                // A banned account with a blank or empty message is not shown as banned; it falls
                // through to the generic error or unknown-error path.
                result.exception is AccountBannedException && !errorMessage.isNullOrEmpty() -> BundleHelpers.postStringLiveData(
                        errorMessage, viewModel.bannedMessage
                )
                errorMessage != null -> BundleHelpers.postStringLiveData(
                        errorMessage, viewModel.errorMessage
                )
                else -> viewModel.unknownErrorEvent.j((Event(true)))
            }
        }
    }
    // Set to true on both outcomes, so the submit state is restored after success or failure.
    viewModel.isValid.j((true))
}
