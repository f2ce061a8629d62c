/*
 * Backs the profile edit form: one coroutine loads the profile at construction, and per-field
 * LiveData holds what the user enters. A MediatorLiveData observes five of those fields and, on
 * any change, reruns isFormValid, which checks every field against the use case's rules and
 * against the loaded profile. The result is true only for valid input that changes something, and
 * the check also raises email and image error events as a side effect. Picking an image copies it
 * into the cache and validates it there.
 */
package app.callback

import android.net.Uri
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.Result
import app.model.UserProfile
import app.util.Event
import app.util.State
import app.util.StateSuccess
import java.time.LocalDate
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.launch
import profile.CheckUserDataUseCase
import profile.GetProfileUseCase
import profile.UpdateUserUseCase

internal class AvatarViewModel(
    val updateUserUseCase: UpdateUserUseCase,
    val checkUserDataUseCase: CheckUserDataUseCase,
    val getProfileUseCase: GetProfileUseCase,
) : ViewModel() {
    /**
     * Holds the loaded profile's avatar, also published to avatarUrlLiveData.
     */
    var avatarUrl: String? = null
    val profileLiveData = MutableLiveData<Event<UserProfile>>()
    val avatarUrlLiveData = MutableLiveData<String>()
    val nicknameLiveData = MutableLiveData<String>()
    val emailLiveData = MutableLiveData<String>()
    /**
     * The birthdate arrives wrapped in State; isFormValid accepts only a StateSuccess or no value
     * at all.
     */
    val birthdateLiveData = MutableLiveData<State<LocalDate?>>()
    val newsletterLiveData = MutableLiveData<Boolean>()
    val saveCompleteLiveData = MutableLiveData<Event<Unit>>()
    val imagePathLiveData = MutableLiveData<Event<String>>()
    val errorMessageLiveData = MutableLiveData<Event<String>>()
    val imageErrorLiveData = MutableLiveData<Event<Int>>()
    val emailErrorLiveData = MutableLiveData<Event<Boolean>>()
    val saveFailedLiveData = MutableLiveData<Event<Unit>>()
    /**
     * Its sources are observed only while the mediator itself has an active observer, so no
     * validation runs until something observes it.
     */
    val mediator = MediatorLiveData<Boolean>()
    val loadingLiveData = MutableLiveData<Event<Boolean>>()

    init {
        // Every source reruns the full isFormValid check, so a change to one field also
        // revalidates the others.
        mediator.addSource(avatarUrlLiveData, FunctionObserver(AvatarUrlValidityRefresher(mediator, this)))
        mediator.addSource(nicknameLiveData, FunctionObserver(NicknameValidityRefresher(mediator, this)))
        mediator.addSource(emailLiveData, FunctionObserver(EmailValidityRefresher(mediator, this)))
        mediator.addSource(birthdateLiveData, FunctionObserver(BirthdateValidityRefresher(mediator, this)))
        mediator.addSource(newsletterLiveData, FunctionObserver(TermsValidityRefresher(mediator, this)))
        // Loading is set before the fetch and cleared after either result.
        viewModelScope.launch {
            loadingLiveData.postValue(Event(true))
            val result = getProfileUseCase.getProfile()
            when (result) {
                is Result.Success -> {
                    val profile = result.value
                    // Until this is set, isFormValid returns false for every field change.
                    profileLiveData.postValue(Event(profile))
                    avatarUrl = profile.avatarUrl
                    // Posted after the profile, so the recheck this emission triggers already
                    // finds profileLiveData set.
                    avatarUrlLiveData.postValue(avatarUrl)
                }
                is Result.Failure -> {
                    // A failure with no message posts nothing.
                    result.error.message?.let { errorMessageLiveData.postValue(Event(it)) }
                }
            }
            loadingLiveData.postValue(Event(false))
        }
    }

    fun onImagePicked(uri: Uri) {
        // The copy comes first, so validation runs on the cached file's path, which is also the
        // path published on success.
        val destPath = checkUserDataUseCase.copyImageToCache(uri)
        // 0 means the image is valid; any other value is passed on as the error.
        val error = checkUserDataUseCase.validateImage(destPath)
        if (error == 0) {
            // Only imagePathLiveData or imageErrorLiveData changes here; avatarUrlLiveData is
            // untouched, so the form check does not rerun from this method.
            imagePathLiveData.value = Event(destPath)
        } else {
            imageErrorLiveData.value = Event(error)
        }
    }

    // Clears the chosen image; the form is checked again through the mediator.
    fun onDeleteImage() {
        // A null avatar skips the image check, and it counts as a change whenever the profile had
        // an avatar.
        avatarUrlLiveData.value = null
    }

    fun onNewsletterClick(checked: Boolean) {
        newsletterLiveData.value = checked
    }

    /**
     * Equality and hash follow the wrapped function, so two wrappers of one function are equal.
     */
    private class FunctionObserver<T>(
        private val function: Function1<T, Unit>,
    ) : Observer<T>, FunctionAdapter {
        override fun getFunctionDelegate(): Function<*> = function

        override fun onChanged(value: T) {
            function(value)
        }

        /**
         * MediatorLiveData.addSource uses this equality to tell whether a source added again keeps
         * the same observer.
         */
        override fun equals(other: Any?): Boolean {
            if (other is Observer<*> && other is FunctionAdapter) {
                return function == other.functionDelegate
            }
            return false
        }

        override fun hashCode(): Int = function.hashCode()
    }

    companion object {
        // True when the entered data passes validation and differs from the loaded profile.
        internal fun isFormValid(vm: AvatarViewModel): Boolean {
            // With no loaded profile, the form is never valid.
            val profileEvent = vm.profileLiveData.value ?: return false
            val user = profileEvent.content ?: return false
            // A missing nickname is checked as the empty string.
            val nickname = vm.nicknameLiveData.value ?: ""
            // An invalid nickname goes straight to the final false without touching the error
            // events.
            if (vm.checkUserDataUseCase.isValidNickname(nickname)) {
                val email = vm.emailLiveData.value ?: ""
                // An empty email is allowed; only a non-empty invalid one raises the error.
                if (email.isNotEmpty() && !vm.checkUserDataUseCase.isValidEmail(email)) {
                    vm.emailErrorLiveData.value = Event(true)
                    return false
                }
                // The email error is cleared on every pass that gets this far.
                vm.emailErrorLiveData.value = Event(false)
                // Read once here and reused in the change test below.
                val avatarUrl = vm.avatarUrlLiveData.value
                // The image is checked only when it differs from the loaded avatar.
                if (avatarUrl != null && avatarUrl != user.avatarUrl) {
                    val imageError = vm.checkUserDataUseCase.validateImage(avatarUrl)
                    if (imageError != 0) {
                        vm.imageErrorLiveData.value = Event(imageError)
                        return false
                    }
                }
                // An absent birthdate counts as success with no date; any other state fails.
                val dateState = vm.birthdateLiveData.value ?: StateSuccess<LocalDate?>(null)
                if (dateState is StateSuccess<LocalDate?>) {
                    val date = dateState.value
                    // plusDays(1) admits today: a date of today passes, tomorrow fails.
                    if (date == null || date.isBefore(LocalDate.now().plusDays(1L))) {
                        // A null newsletter choice never counts as a change, and the stored
                        // birthday is compared by its date alone, ignoring the time of day.
                        val emailOptIn = vm.newsletterLiveData.value
                        // A null stored email equals an empty entry, so it is not a change.
                        val currentEmail = user.email ?: ""
                        // Valid input identical to the profile still returns false; some field
                        // must differ.
                        if (user.nickname != nickname || currentEmail != email || avatarUrl != user.avatarUrl ||
                            date != user.birthday?.toLocalDate() ||
                            (emailOptIn != null && emailOptIn != user.isEmailOptIn)
                        ) {
                            // For example, with the nickname changed and every other field equal
                            // to the profile, this is reached and the mediator becomes true; with
                            // every field equal, the test fails and false is returned.
                            return true
                        }
                        return false
                    }
                }
            }
            // Reached when the nickname is invalid or the birthdate fails its state or range test.
            return false
        }
    }

    /**
     * These refreshers ignore the new value and rerun the whole check.
     */
    private class AvatarUrlValidityRefresher(
        private val mediator: MediatorLiveData<Boolean>,
        private val owner: AvatarViewModel,
    ) : Function1<String?, Unit> {
        /**
         * Assigning value needs the main thread, which holds because LiveData calls observers
         * there.
         */
        override fun invoke(value: String?) {
            mediator.value = AvatarViewModel.isFormValid(owner)
        }
    }

    private class NicknameValidityRefresher(
        private val mediator: MediatorLiveData<Boolean>,
        private val owner: AvatarViewModel,
    ) : Function1<String?, Unit> {
        override fun invoke(value: String?) {
            mediator.value = AvatarViewModel.isFormValid(owner)
        }
    }

    private class EmailValidityRefresher(
        private val mediator: MediatorLiveData<Boolean>,
        private val owner: AvatarViewModel,
    ) : Function1<String?, Unit> {
        override fun invoke(value: String?) {
            mediator.value = AvatarViewModel.isFormValid(owner)
        }
    }

    private class BirthdateValidityRefresher(
        private val mediator: MediatorLiveData<Boolean>,
        private val owner: AvatarViewModel,
    ) : Function1<State<LocalDate?>?, Unit> {
        /**
         * Fires for any birthdate state, error states included, and those make the check false.
         */
        override fun invoke(value: State<LocalDate?>?) {
            mediator.value = AvatarViewModel.isFormValid(owner)
        }
    }

    /**
     * init attaches this one to newsletterLiveData.
     */
    private class TermsValidityRefresher(
        private val mediator: MediatorLiveData<Boolean>,
        private val owner: AvatarViewModel,
    ) : Function1<Boolean?, Unit> {
        override fun invoke(value: Boolean?) {
            mediator.value = AvatarViewModel.isFormValid(owner)
        }
    }

    // The names the avatar screen's click dispatchers read: the newsletter box and the saved avatar.
    val isChecked: MutableLiveData<Boolean> get() = newsletterLiveData
    /**
     * Setting this writes only the plain field; avatarUrlLiveData is not updated and the form is
     * not rechecked.
     */
    var savedAvatarUrl: String?
        get() = avatarUrl
        set(value) { avatarUrl = value }
}
