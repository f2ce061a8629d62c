package smsverify

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.ui.base.BaseFragment
import com.google.i18n.phonenumbers.PhoneNumberUtil
import app.util.Event
import ui.main.MainViewModel
import ui.main.StartScreen
import extensions.MessageUtils
import extensions.viewModelFactory
import net.zennorel.R
import net.zennorel.ui.view.ConfirmSmsView
import app.callback.ProfileEditFragment
import app.phone.PhoneEntryFragment

class ConfirmSmsFragment : BaseFragment() {

    val viewModel: VerificationViewModel by viewModels { viewModelFactory(this) }
    private val screenViewModel: MainViewModel by activityViewModels()

    private lateinit var pinView: ConfirmSmsView

    override fun shouldShowBottomNav(): Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_confirm_sms, container, false)

    override fun onResume() {
        super.onResume()
        // Focus the code input and bring up the keyboard once the view is attached.
        pinView.post {
            pinView.requestFocus()
            val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputManager?.showSoftInput(pinView, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun onStart() {
        super.onStart()
        // This is posted on every start, including when returning from the background, not only on
        // the first display.
        screenViewModel.screenStartedEvent.postValue(Event(Unit))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pinView = view.findViewById(R.id.pinView)
        val btnConfirm = view.findViewById<Button>(R.id.btnConfirm)
        val btnResend = view.findViewById<View>(R.id.btnResend)
        val btnBack = view.findViewById<View>(R.id.btnBack)
        val sendingPhoneInfo = view.findViewById<TextView>(R.id.sendingPhoneInfo)
        val btnResendLink = view.findViewById<TextView>(R.id.btnResendLink)
        val timerView = view.findViewById<View>(R.id.txtTimer)
        val progressBar = view.findViewById<View>(R.id.progressBar)

        pinView.setListener(object : ConfirmSmsView.CodeListener {
            override fun onCodeEntered(code: String) = viewModel.verifyCode(code)
            override fun onCodeChanged(code: String?) {
                // Any length other than 4, including null, dims the confirm button. Reaching
                // length 4 leaves the current button state as it is, so it only changes through
                // buttonState events.
                if (code == null || code.length != 4) {
                    viewModel.buttonState.value = Event(VerificationViewModel.ButtonState.TRANSPARENT)
                }
            }
        })

        val formattedPhone = viewModel.formattedPhone

        // Ensures a leading "+", so "79991234567" becomes "+79991234567", while input that already
        // starts with "+" is passed through unchanged.
        val fullPhone = viewModel.phoneNumber.let { if (it.startsWith("+")) it else "+$it" }
        val phoneUtil = PhoneNumberUtil.getInstance()
        
        // If anything in the block throws, the fallback pair has an empty first part and the raw
        // number as the second. The hint then starts with a space, and the empty string gets a
        // zero-length bold span at index 0.
        try {
            val parsedNumber = phoneUtil.parse(fullPhone, null)
            val countryCodeStr = parsedNumber.countryCode.toString()
            val nationalNumber = parsedNumber.nationalNumber.toString()
            // The value is set before the observer below is attached, so the observer receives it
            // as soon as the view lifecycle is started.
            formattedPhone.value = Pair(nationalNumber, countryCodeStr)
        } catch (e: Exception) {
            formattedPhone.value = Pair("", viewModel.phoneNumber)
        }

        formattedPhone.observe(viewLifecycleOwner) { pair ->
            val national = pair.first
            val country = pair.second
            // The national part comes first and the country part second, in that order inside the
            // formatted resource string.
            val phoneHint = "$national $country"
            
            val text = getString(R.string.confirm_phone_hint, phoneHint)
            val spannable = SpannableString(text)
            
            // indexOf finds the first occurrence in the full text. If the country digits also
            // appear earlier in the text, the larger size lands on that earlier match.
            val startNational = spannable.indexOf(national)
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                startNational,
                startNational + national.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val startCountry = spannable.indexOf(country)
            spannable.setSpan(
                RelativeSizeSpan(1.2f),
                startCountry,
                startCountry + country.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            
            view.findViewById<TextView>(R.id.txtPhone).text = spannable
        }

        btnBack.setOnClickListener {
            navigator.popBackStack()
        }

        viewModel.stringResEvents.observe(viewLifecycleOwner) { event ->
            event.handle { resId ->
                MessageUtils.showMessage(this, getString(resId))
            }
        }

        viewModel.errorEvents.observe(viewLifecycleOwner) { event ->
            event.handle { message ->
                if (message.isNullOrEmpty()) {
                    MessageUtils.showMessage(this, getString(R.string.sms_error))
                } else {
                    MessageUtils.showMessage(this, message)
                }
            }
        }

        viewModel.submitState.observe(viewLifecycleOwner) { text ->
            if (text != null) {
                btnConfirm.isEnabled = false
                btnResend.isEnabled = false
                btnBack.isEnabled = false
                // The visibility swap happens only on the first non-null value. Later values just
                // update the progress text.
                if (sendingPhoneInfo.visibility == View.GONE) {
                    sendingPhoneInfo.visibility = View.VISIBLE
                    btnResendLink.visibility = View.GONE
                }
                sendingPhoneInfo.text = getString(R.string.verifying_code_progress, text)
            } else {
                btnConfirm.isEnabled = true
                btnResend.isEnabled = true
                btnBack.isEnabled = true
                sendingPhoneInfo.visibility = View.GONE
                btnResendLink.visibility = View.VISIBLE
                // The resend link is re-enabled here regardless of the last resendEnabled value,
                // and the next resendEnabled emission overrides it.
                btnResendLink.isEnabled = true
            }
        }

        viewModel.screenEvents.observe(viewLifecycleOwner) { event ->
            event.handle { backScreen ->
                navigator.popBackStack()
                // startScreen is stored before navigating, so the next screen can read it. Screens
                // not listed below only pop this fragment.
                screenViewModel.startScreen = backScreen
                
                when (backScreen) {
                    StartScreen.CREATE_USER -> navigator.replaceFragment(ProfileEditFragment(), false)
                    StartScreen.CATEGORIES, StartScreen.CHOOSE_THERAPIST -> navigator.showFirstChoose()
                    StartScreen.CHATS -> navigator.showJournal()
                    else -> Unit
                }
            }
        }

        viewModel.buttonState.observe(viewLifecycleOwner) { event ->
            event.handle { state ->
                btnConfirm.isActivated = state != VerificationViewModel.ButtonState.TRANSPARENT
            }
        }

        viewModel.progressVisible.observe(viewLifecycleOwner) { visible ->
            progressBar.isVisible = visible
        }

        viewModel.resendEnabled.observe(viewLifecycleOwner) { enabled ->
            btnResendLink.isEnabled = enabled
        }

        viewModel.timerVisible.observe(viewLifecycleOwner) { visible ->
            timerView.isVisible = visible
        }

        viewModel.infoEvents.observe(viewLifecycleOwner) { event ->
            event.handle {
                MessageUtils.showMessage(this, getString(R.string.sent_to_new_phone))
            }
        }

        viewModel.clearPinEvents.observe(viewLifecycleOwner) { event ->
            event.handle {
                // Each field is reset only when it is non-empty, which avoids running the setters
                // needlessly. resetState always runs.
                if (pinView.pinCode.isNotEmpty()) pinView.pinCode = ""
                if (pinView.pinText.isNotEmpty()) pinView.pinText.delete(0, pinView.pinText.length)
                pinView.resetState()
            }
        }

        timerView.setOnClickListener {
            navigator.replaceFragment(PhoneEntryFragment(), false)
        }

        btnResend.setOnClickListener {
            viewModel.sendCodeAgain()
        }

        btnResendLink.setOnClickListener {
            viewModel.sendCodeAgain()
        }

        btnConfirm.setOnClickListener {
            viewModel.verifyCode(pinView.pinCode)
        }

        viewModel.buttonEnabledEvents.observe(viewLifecycleOwner) { event ->
            event.handle {
                // Only confirm is re-enabled here. Resend and back still follow submitState.
                btnConfirm.isEnabled = true
            }
        }

        view.findViewById<Button>(R.id.btnCall).setOnClickListener {
            viewModel.requestCall()
        }
    }

    companion object {
        const val DEFAULT_CODE = 0

        // isNewUser is not read by the screen.
        fun newInstance(phone: String, isNewUser: Boolean, userUuid: String) = ConfirmSmsFragment().apply {
            arguments = Bundle().apply {
                putString(VerificationViewModel.ARG_PHONE, phone)
                putString(VerificationViewModel.ARG_USER_UUID, userUuid)
            }
        }
    }
}
