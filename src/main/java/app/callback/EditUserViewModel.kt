package app.callback

import android.net.Uri
import androidx.lifecycle.A_2
import androidx.lifecycle.B_2
import androidx.lifecycle.V_2
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.z_2
import app.di.Result
import app.model.UserProfile
import app.util.Event
import app.util.State
import app.util.StateSuccess
import app.tasks.BundleHelpers
import java.time.LocalDate
import kotlin.jvm.internal.f_2
import kotlinx.coroutines.launch
import profile.CheckUserDataUseCase
import profile.GetProfileUseCase
import profile.UpdateUserUseCase

internal class EditUserViewModel(
    val updateUserUseCase: UpdateUserUseCase,
    val checkUserDataUseCase: CheckUserDataUseCase,
    val getProfileUseCase: GetProfileUseCase,
) : V_2() {
    /**
     * Holds the loaded profile's avatar, also published to avatarUrlLiveData.
     */
    var avatarUrl: String? = null
    val profileLiveData = A_2<Event<UserProfile>>()
    val avatarUrlLiveData = A_2<String>()
    val nicknameLiveData = A_2<String>()
    val emailLiveData = A_2<String>()
    val birthdateLiveData = A_2<State<LocalDate>>()
    val newsletterLiveData = A_2<Boolean>()
    val saveCompleteLiveData = A_2<Event<Unit>>()
    val imagePathLiveData = A_2<Event<String>>()
    val errorMessageLiveData = A_2<Event<String>>()
    val imageErrorLiveData = A_2<Event<Int>>()
    val emailErrorLiveData = A_2<Event<Boolean>>()
    val saveFailedLiveData = A_2<Event<Unit>>()
    val mediator = z_2<Boolean>()
    val loadingLiveData = A_2<Event<Boolean>>()

    init {
        // Every source reruns the full isFormValid check, so a change to one field also
        // revalidates the others.
        mediator.l(avatarUrlLiveData, FunctionObserver(AvatarUrlValidityRefresher(mediator, this)))
        mediator.l(nicknameLiveData, FunctionObserver(NicknameValidityRefresher(mediator, this)))
        mediator.l(emailLiveData, FunctionObserver(EmailValidityRefresher(mediator, this)))
        mediator.l(birthdateLiveData, FunctionObserver(BirthdateValidityRefresher(mediator, this)))
        mediator.l(newsletterLiveData, FunctionObserver(TermsValidityRefresher(mediator, this)))
        // Loading is set before the fetch and cleared after either result.
        viewModelScope.launch {
            loadingLiveData.k(Event(true))
            val result = getProfileUseCase.getProfile()
            when (result) {
                is Result.Success -> {
                    val profile = result.value
                    // Until this is set, isFormValid returns false for every field change.
                    profileLiveData.k(Event(profile))
                    avatarUrl = profile.avatarUrl
                    avatarUrlLiveData.k(avatarUrl)
                }
                is Result.Failure -> {
                    // A failure with no message posts nothing.
                    result.value.message?.let { BundleHelpers.postStringLiveData(it, errorMessageLiveData) }
                }
            }
            loadingLiveData.k(Event(false))
        }
    }

    fun onImagePicked(uri: Uri) {
        val destPath = checkUserDataUseCase.copyImageToCache(uri)
        // 0 means the image is valid; any other value is passed on as the error.
        val error = checkUserDataUseCase.validateImage(destPath)
        if (error == 0) {
            imagePathLiveData.j(Event(destPath))
        } else {
            imageErrorLiveData.j(Event(error))
        }
    }

    /**
     * Equality and hash follow the wrapped function, so two wrappers of one function are equal.
     */
    private class FunctionObserver<T>(
        private val function: Function1<T, Unit>,
    ) : B_2<T>, f_2 {
        override fun a(): Function<*> = function

        override fun b(value: T) {
            function(value)
        }

        override fun equals(other: Any?): Boolean {
            if (other is B_2<*> && other is f_2) {
                return function == other.a()
            }
            return false
        }

        override fun hashCode(): Int = function.hashCode()
    }

    companion object {
        // True when the entered data passes validation and differs from the loaded profile.
        internal fun isFormValid(vm: EditUserViewModel): Boolean {
            // With no loaded profile, the form is never valid.
            val profileEvent = vm.profileLiveData.d() ?: return false
            val user = profileEvent.content ?: return false
            val nickname = vm.nicknameLiveData.d() ?: ""
            if (vm.checkUserDataUseCase.isValidNickname(nickname)) {
                val email = vm.emailLiveData.d() ?: ""
                // An empty email is allowed; only a non-empty invalid one raises the error.
                if (email.isNotEmpty() && !vm.checkUserDataUseCase.isValidEmail(email)) {
                    vm.emailErrorLiveData.j(Event(true))
                    return false
                }
                // The email error is cleared on every pass that gets this far.
                vm.emailErrorLiveData.j(Event(false))
                val avatarUrl = vm.avatarUrlLiveData.d()
                // The image is checked only when it differs from the loaded avatar.
                if (avatarUrl != null && avatarUrl != user.avatarUrl) {
                    val imageError = vm.checkUserDataUseCase.validateImage(avatarUrl)
                    if (imageError != 0) {
                        vm.imageErrorLiveData.j(Event(imageError))
                        return false
                    }
                }
                // An absent birthdate counts as success with no date; any other state fails.
                val dateState = vm.birthdateLiveData.d() ?: StateSuccess<LocalDate>(null)
                if (dateState is StateSuccess<LocalDate>) {
                    val date = dateState.value
                    // plusDays(1) admits today: a date of today passes, tomorrow fails.
                    if (date == null || date.isBefore(LocalDate.now().plusDays(1L))) {
                        val emailOptIn = vm.newsletterLiveData.d()
                        // A null stored email equals an empty entry, so it is not a change.
                        val currentEmail = user.email ?: ""
                        // Valid input identical to the profile still returns false; some field
                        // must differ.
                        if (user.nickname != nickname || currentEmail != email || avatarUrl != user.avatarUrl ||
                            date != user.birthday?.toLocalDate() ||
                            (emailOptIn != null && emailOptIn != user.isEmailOptIn)
                        ) {
                            return true
                        }
                        return false
                    }
                }
            }
            return false
        }
    }

    /**
     * These refreshers ignore the new value and rerun the whole check.
     */
    private class AvatarUrlValidityRefresher(
        private val mediator: z_2<Boolean>,
        private val owner: EditUserViewModel,
    ) : Function1<String?, Unit> {
        override fun invoke(value: String?) {
            mediator.j(EditUserViewModel.isFormValid(owner))
        }
    }

    private class NicknameValidityRefresher(
        private val mediator: z_2<Boolean>,
        private val owner: EditUserViewModel,
    ) : Function1<String?, Unit> {
        override fun invoke(value: String?) {
            mediator.j(EditUserViewModel.isFormValid(owner))
        }
    }

    private class EmailValidityRefresher(
        private val mediator: z_2<Boolean>,
        private val owner: EditUserViewModel,
    ) : Function1<String?, Unit> {
        override fun invoke(value: String?) {
            mediator.j(EditUserViewModel.isFormValid(owner))
        }
    }

    private class BirthdateValidityRefresher(
        private val mediator: z_2<Boolean>,
        private val owner: EditUserViewModel,
    ) : Function1<State<LocalDate>?, Unit> {
        override fun invoke(value: State<LocalDate>?) {
            mediator.j(EditUserViewModel.isFormValid(owner))
        }
    }

    private class TermsValidityRefresher(
        private val mediator: z_2<Boolean>,
        private val owner: EditUserViewModel,
    ) : Function1<Boolean?, Unit> {
        override fun invoke(value: Boolean?) {
            mediator.j(EditUserViewModel.isFormValid(owner))
        }
    }
}
