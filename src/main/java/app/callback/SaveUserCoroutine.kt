package app.callback

import app.di.Result
import app.util.Event
import app.util.StateSuccess
import java.time.LocalDate
import kotlinx.coroutines.withContext
import profile.UpdateUserContinuation

internal class SaveUserCoroutine(private val owner: EditUserViewModel) {
    suspend fun save() {
        val useCase = owner.updateUserUseCase
        // A missing nickname is sent as empty; other missing fields stay null.
        val nickname = owner.nicknameLiveData.d() ?: ""
        val email = owner.emailLiveData.d()
        val avatarUrl = owner.avatarUrlLiveData.d()
        val state = owner.birthdateLiveData.d()
        // Any state other than StateSuccess sends a null birthdate.
        val birthdate = (state as? StateSuccess<LocalDate>)?.value
        val emailOptIn = owner.newsletterLiveData.d()
        // The update runs on the use case's io dispatcher.
        val result = withContext(useCase.dispatcher.io()) {
            UpdateUserContinuation(useCase, birthdate, avatarUrl, nickname, email, emailOptIn).invoke()
        }
        when (result) {
            is Result.Success -> owner.saveCompleteLiveData.k(Event(Unit))
            is Result.Failure -> {
                owner.errorMessageLiveData.k(Event(result.value.message ?: "Unknown error"))
                owner.saveFailedLiveData.k(Event(Unit))
            }
        }
        // Runs after success and failure alike; an exception from the update skips it.
        owner.loadingLiveData.k(Event(false))
    }
}
