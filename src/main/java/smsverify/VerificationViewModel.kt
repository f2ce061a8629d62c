/*
 * Drives the SMS verification screen through LiveData fields that the fragment observes. Building
 * the view model sends the first SMS for the user uuid taken from the saved state. requestCode
 * handles that first send, every resend and the code by call, toggling the progress and resend
 * fields around each request. verifyCode checks one four-character code at a time, with
 * submitState as the guard. After a successful check, onSignedIn sends the timezone and version,
 * handles any stored deeplink and posts the start screen for the profile status.
 */
package smsverify

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.Result
import app.event.BackPressedEvent
import app.model.ProfileStatus
import app.model.UserProfile
import app.profile.usecases.SendVersionUseCase
import app.registration.usecase.ConfirmSmsUseCase
import app.registration.usecase.GetCodeByCallUseCase
import app.registration.usecase.confirmCode
import app.registration.usecase.getCodeByCall
import app.registration.usecase.requestSms
import app.util.Event
import calendar.SaveTimezoneUseCase
import deeplink.DeeplinkProfileRepository
import deeplink.ParseDeeplinkUseCase
import deeplink.SendDeeplinkDataUseCase
import events.SendEventUseCase
import events.TrackAnalyticsEventUseCase
import kotlinx.coroutines.launch
import net.zennorel.R
import net.zennorel.data.model.exception.ActivationFailedCodeExpiredException
import net.zennorel.data.model.exception.ActivationFailedCodeInvalidException
import net.zennorel.data.model.exception.ActivationFailedMaxRetriesException
import net.zennorel.data.model.exception.MaxSmsRetriesException
import resend.ChatBillingUseCase
import ui.main.StartScreen

/**
 * The SMS code screen: asks for a code when it opens, signs in with the code typed, asks again or
 * for a call, and then names the screen the profile starts on.
 */
class VerificationViewModel(
    savedStateHandle: SavedStateHandle,
    val confirmSmsUseCase: ConfirmSmsUseCase,
    val chatBillingUseCase: ChatBillingUseCase,
    val saveTimezoneUseCase: SaveTimezoneUseCase,
    val sendVersionUseCase: SendVersionUseCase,
    val deeplinkProfileRepository: DeeplinkProfileRepository,
    val sendDeeplinkDataUseCase: SendDeeplinkDataUseCase,
    val sendEventUseCase: SendEventUseCase,
    val parseDeeplinkUseCase: ParseDeeplinkUseCase,
    val getCodeByCallUseCase: GetCodeByCallUseCase,
    val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase
) : ViewModel() {

    enum class ButtonState { TRANSPARENT, ACTIVE }

    // The registered phone, shown and used for a code by call; the code requests and the sign-in
    // go by the user's uuid.
    val phoneNumber: String = savedStateHandle[ARG_PHONE]!!
    /**
     * Both arguments are required: a missing key makes the !! throw while the view model is being
     * built.
     */
    private val userUuid: String = savedStateHandle[ARG_USER_UUID]!!

    // The national number and the country code, as the fragment parses them from phoneNumber
    val formattedPhone = MutableLiveData<Pair<String, String>>()
    val buttonState = MutableLiveData<Event<ButtonState>>()
    val stringResEvents = MutableLiveData<Event<Int>>()
    /**
     * Messages of failures that have no dedicated string; the message itself can be null.
     */
    val errorEvents = MutableLiveData<Event<String?>>()
    // The code being checked, null when no check runs
    val submitState = MutableLiveData<String?>()
    val screenEvents = MutableLiveData<Event<StartScreen>>()
    /**
     * True only while requestCode waits; a code check in verifyCode never touches it.
     */
    val progressVisible = MutableLiveData<Boolean>()
    /**
     * Off during each request; after a failure it stays off only for MaxSmsRetriesException.
     */
    val resendEnabled = MutableLiveData<Boolean>()
    // Shown when no more codes can be sent, with the way back to the phone entry
    val timerVisible = MutableLiveData<Boolean>()
    val infoEvents = MutableLiveData<Event<Unit>>()
    /**
     * After any failed check, the entered digits are cleared and the submit button is enabled
     * again (see verifyCode).
     */
    val clearPinEvents = MutableLiveData<Event<Unit>>()
    val buttonEnabledEvents = MutableLiveData<Event<Unit>>()

    /**
     * showSent is false here, so the automatic first send posts no infoEvents; each new instance
     * sends one SMS.
     */
    init {
        // The first code is sent as the screen opens.
        requestCode(showSent = false) { confirmSmsUseCase.requestSms(userUuid) }
    }

    fun verifyCode(code: String) {
        // Rejects anything but four characters, and any call while a check is pending: "123"
        // returns at once, and a second "1234" during the first check is dropped.
        if (code.length != CODE_LENGTH || submitState.value != null) return
        buttonState.value = Event(ButtonState.ACTIVE)
        // Set before the coroutine starts, so a repeated call in the same frame already sees a
        // pending check.
        submitState.value = code
        viewModelScope.launch {
            val result = confirmSmsUseCase.confirmCode(code, userUuid)
            // Cleared before the result is handled, on success as well as on failure.
            submitState.value = null
            when (result) {
                is Result.Success -> onSignedIn(result.data as UserProfile)
                is Result.Failure -> {
                    clearPinEvents.value = Event(Unit)
                    buttonEnabledEvents.value = Event(Unit)
                    // Invalid, expired and too-many-attempts codes get fixed strings; any other
                    // exception falls through to its message.
                    when (result.exception) {
                        is ActivationFailedCodeInvalidException -> stringResEvents.value = Event(R.string.sms_code_invalid)
                        is ActivationFailedCodeExpiredException -> stringResEvents.value = Event(R.string.sms_code_expired)
                        is ActivationFailedMaxRetriesException -> stringResEvents.value = Event(R.string.sms_code_max_retries)
                        else -> errorEvents.value = Event(result.exception.message)
                    }
                }
            }
        }
    }

    fun sendCodeAgain() = requestCode(showSent = true) { confirmSmsUseCase.requestSms(userUuid) }

    /**
     * Unlike the SMS requests, which go by user uuid, the call goes by phone number.
     */
    fun requestCall() = requestCode(showSent = true) { getCodeByCallUseCase.getCodeByCall(phoneNumber) }

    /**
     * The request suspends while progress is shown and the resend control is off; the result then
     * sets both back and decides on the info, timer and error fields.
     */
    private fun requestCode(showSent: Boolean, request: suspend () -> Result<Any>) {
        progressVisible.value = true
        resendEnabled.value = false
        viewModelScope.launch {
            val result = request()
            progressVisible.value = false
            when (result) {
                is Result.Success -> {
                    resendEnabled.value = true
                    if (showSent) infoEvents.value = Event(Unit)
                }
                is Result.Failure -> {
                    // Example: MaxSmsRetriesException leaves resend off and shows the timer; any
                    // other failure turns resend back on and hides the timer; both post the
                    // message.
                    val tooMany = result.exception is MaxSmsRetriesException
                    resendEnabled.value = !tooMany
                    timerVisible.value = tooMany
                    errorEvents.value = Event(result.exception.message)
                }
            }
        }
    }

    // Signed in: the device settings go to the server, a pending deeplink is sent and handed on,
    // and the profile's status names the next screen.
    private suspend fun onSignedIn(profile: UserProfile) {
        // These steps run one after another in the coroutine, so screenEvents is posted only after
        // the timezone, the version and any deeplink have been sent.
        saveTimezoneUseCase.saveTimezone()
        sendVersionUseCase.sendVersion()
        val deeplinkData = deeplinkProfileRepository.userProfileRepository.getSettings()
        if (deeplinkData != null) {
            sendDeeplinkDataUseCase.sendDeeplinkData(deeplinkData)
            // BackPressedEvent goes out for every stored deeplink except a purchase link.
            if (!parseDeeplinkUseCase.isPurchaseLink(deeplinkData.dlUrl)) sendEventUseCase(BackPressedEvent)
        }
        // Statuses outside these four yield null and post no screen; ONBOARDING is never chosen
        // here.
        when (profile.status) {
            ProfileStatus.EMPTY -> StartScreen.CREATE_USER
            ProfileStatus.BOT_NEW -> StartScreen.CATEGORIES
            ProfileStatus.BOT_CHOOSE_THERAPIST -> StartScreen.CHOOSE_THERAPIST
            ProfileStatus.THERAPY -> StartScreen.CHATS
            else -> null
        }?.let { screenEvents.value = Event(it) }
    }

    companion object {
        const val ARG_PHONE = "ARG_PHONE"
        const val ARG_USER_UUID = "ARG_USER_UUID"
        private const val CODE_LENGTH = 4
    }

    /**
     * Returns the progressVisible LiveData itself, so it follows code requests only.
     */
    val isLoading get() = progressVisible

    /** The code is sent again, as the resend link does. */
    fun confirmCode() = sendCodeAgain()
}
