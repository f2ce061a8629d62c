/*
 * Saves the edited profile from the view model's live data by gathering the current values,
 * running the update on the IO dispatcher, posting success or error events and then clearing
 * loading.
 */
package app.callback

import app.di.Result
import app.util.Event
import app.util.StateSuccess
import java.time.LocalDate
import kotlinx.coroutines.withContext

internal class SaveUserCoroutine(private val owner: AvatarViewModel) {
    suspend fun save() {
        val useCase = owner.updateUserUseCase
        val nickname = owner.nicknameLiveData.value ?: ""
        val email = owner.emailLiveData.value
        val avatarUrl = owner.avatarUrlLiveData.value
        val state = owner.birthdateLiveData.value
        // The birthdate is sent only when its state is a success; any other state sends null.
        val birthdate = (state as? StateSuccess<LocalDate?>)?.value
        val emailOptIn = owner.newsletterLiveData.value
        val result = withContext(useCase.dispatcher.io()) {
            useCase.updateUser(birthdate, avatarUrl, nickname, email, emailOptIn)
        }
        when (result) {
            is Result.Success -> owner.saveCompleteLiveData.postValue(Event(Unit))
            is Result.Failure -> {
                owner.errorMessageLiveData.postValue(Event(result.error.message ?: "Unknown error"))
                owner.saveFailedLiveData.postValue(Event(Unit))
            }
        }
        // Posted after both outcomes, so the loading indicator ends either way.
        owner.loadingLiveData.postValue(Event(false))
    }
}
