/*
 * Holds the create-user form as LiveData and keeps submitEnabled in step with it. Any change to
 * imagePath, nickname, email or dateOfBirth reruns computeFormValid, which validates through
 * CheckUserDataUseCase and also posts email and image error events. setImageUri copies and checks
 * a picked image before announcing it. submit launches createUserCoroutine, which reads the same
 * fields and writes the result events.
 */
package app.callback

import android.net.Uri
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util.Event
import app.util.State
import app.util.StateSuccess
import deeplink.ParseDeeplinkUseCase
import deeplink.DeeplinkProfileRepository
import java.time.LocalDate
import kotlinx.coroutines.launch
import events.SendEventUseCase
import profile.CheckUserDataUseCase
import profile.CreateUserUseCase

class CreateUserViewModel(
    val createUserUseCase: CreateUserUseCase,
    val checkUserDataUseCase: CheckUserDataUseCase,
    val getDeeplinkDataUseCase: DeeplinkProfileRepository,
    val sendEventUseCase: SendEventUseCase,
    val parseDeeplinkUseCase: ParseDeeplinkUseCase
) : ViewModel() {

    companion object {
        /**
         * Returns true only when the nickname is valid, the email is empty or valid, any image
         * validates to zero, and the birth date is a success holding null or a date before
         * tomorrow.
         */
        @JvmStatic
        fun computeFormValid(vm: CreateUserViewModel): Boolean {
            val name = vm.nickname.value ?: ""
            val email = vm.email.value

            var isEmailValid = true
            //Не проверяем на наличие значения, поскольку проверка идет только при его вводе
            if (!email.isNullOrEmpty())
            {
                isEmailValid = vm.checkUserDataUseCase.isValidEmail(email)
            }
            // Set on every run, so the email error clears once the email is valid or emptied.
            vm.emailErrorEvent.value = Event(!isEmailValid)

            val referral =  vm.imagePath.value
            if (referral != null)
            {
                val referralError = vm.checkUserDataUseCase.validateImage(referral)
                // A nonzero result is posted to resourceErrorEvent and makes the form invalid
                // before the name and date are checked.
                if (referralError != 0) {
                    vm.resourceErrorEvent.value = Event(referralError)
                    return false
                }
            }

            // An unset date counts as a success with no value, so an empty birth date does not
            // block submission.
            val birthDate = vm.dateOfBirth.value ?: StateSuccess<LocalDate?>(null)

            // Any other State makes the form invalid; for a success, isBefore(today + 1 day)
            // accepts today but not tomorrow.
            return if (birthDate is StateSuccess<LocalDate?>) {
                val validName = vm.checkUserDataUseCase.isValidNickname(name)
                val birthDateV = birthDate.value

                (validName && isEmailValid &&
                        (birthDateV == null || birthDateV.isBefore(LocalDate.now().plusDays(1)))
                        )
            } else {
                false
            }
        }
    }

    val categoryResetEvent = MutableLiveData<Event<Unit>>()
    val errorMessageEvent = MutableLiveData<Event<String>>()
    val resourceErrorEvent = MutableLiveData<Event<Int>>()
    val emailErrorEvent = MutableLiveData<Event<Boolean>>()
    val submitFinishedEvent = MutableLiveData<Event<Unit>>()

    val nickname = MutableLiveData<String>()
    val email = MutableLiveData<String>()
    val dateOfBirth = MutableLiveData<State<LocalDate?>>()
    val imageSelectedEvent = MutableLiveData<Event<String>>()
    val imagePath = MutableLiveData<String>()

    val submitEnabled = MediatorLiveData<Boolean>()

    init {
        // MediatorLiveData observes these sources only while submitEnabled itself has an active
        // observer.
        submitEnabled.addSource(imagePath) {
            submitEnabled.value = computeFormValid(this)
        }
        submitEnabled.addSource(nickname) {
            submitEnabled.value = computeFormValid(this)
        }
        submitEnabled.addSource(email) {
            submitEnabled.value = computeFormValid(this)
        }
        submitEnabled.addSource(dateOfBirth) {
            submitEnabled.value = computeFormValid(this)
        }
    }

    /**
     * Copies the image to cache first and validates the copied path; imagePath is not set here.
     */
    fun setImageUri(uri: Uri) {
        val deeplinkData = checkUserDataUseCase.copyImageToCache(uri)
        val deeplinkError = checkUserDataUseCase.validateImage(deeplinkData)
        // Zero means the image passed validation.
        if(deeplinkError == 0)
        {
            imageSelectedEvent.value = Event(deeplinkData)
        }
        else
        {
            resourceErrorEvent.value = Event(deeplinkError)
        }
    }

    /**
     * Creates the user from the form; the newsletter box is read at the click.
     */
    fun submit(checkBoxNewsState: Boolean) {
        // Runs in viewModelScope, so the submit is cancelled if the view model is cleared.
        viewModelScope.launch { createUserCoroutine(this@CreateUserViewModel, checkBoxNewsState) }
    }

    // The name the remove-photo click reads the picked image under.
    val photoUri: MutableLiveData<String> get() = imagePath
}
