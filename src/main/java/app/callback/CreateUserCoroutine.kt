package app.callback

import app.di.Result
import app.event.BackPressedEvent
import app.util.Event
import app.util.StateSuccess
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.createUserCoroutine(
    viewModel: CreateUserViewModel,
    checkBoxNewsState: Boolean
) {
    val createUserResp = viewModel.createUserUseCase.createUser(
        viewModel.name.value ?: "",
        viewModel.email.value,
        viewModel.referralCode.value,
        (viewModel.birthDate.value as? StateSuccess<LocalDate?>)?.value,
        checkBoxNewsState
    )
    if (createUserResp is Result.Success) {
        viewModel.userCreated.j(Event(Unit))
        val deeplinkData = viewModel.getDeeplinkDataUseCase.repository.getDeeplinkData()
        // After a successful sign-up a pending non-purchase deeplink triggers a back event;
        // purchase links are left for later handling.
        if (deeplinkData != null && !viewModel.parseDeeplinkUseCase.isPurchaseLink(deeplinkData.getDlUrl())) {
            viewModel.sendEventUseCase.send(BackPressedEvent)
        }
    }
    else if (createUserResp is Result.Failure)
    {
        // A missing message is sent as an empty string, and createUserFailed fires either way.
        viewModel.errorMessage.j(Event(createUserResp.error.localizedMessage ?: ""))
        viewModel.createUserFailed.j(Event(Unit))
    }
}
