/*
 * Submits the create-user form by passing the view model's current fields to createUserUseCase,
 * then turns the result into the view model's LiveData events.
 */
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
        viewModel.nickname.value ?: "",
        viewModel.email.value,
        viewModel.imagePath.value,
        (viewModel.dateOfBirth.value as? StateSuccess<LocalDate?>)?.value,
        checkBoxNewsState
    )
    if (createUserResp is Result.Success) {
        viewModel.categoryResetEvent.value = Event(Unit)
        val deeplinkData = viewModel.getDeeplinkDataUseCase.userProfileRepository.getSettings()
        // Back is sent only when settings exist and their link is not a purchase link.
        if (deeplinkData != null && !viewModel.parseDeeplinkUseCase.isPurchaseLink(deeplinkData.dlUrl)) {
            viewModel.sendEventUseCase(BackPressedEvent)
        }
    }
    else if (createUserResp is Result.Failure)
    {
        // A null localized message becomes an empty string; submitFinishedEvent is set only on
        // failure.
        viewModel.errorMessageEvent.value = (Event(createUserResp.error.localizedMessage ?: ""))
        viewModel.submitFinishedEvent.value = Event(Unit)
    }
}
