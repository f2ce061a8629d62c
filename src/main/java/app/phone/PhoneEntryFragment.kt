/*
 * Shows the phone-number entry screen, sends the typed number and any country change to
 * PhoneViewModel, and updates views from its observable streams. onViewCreated finds the views,
 * sets up the next button and a terms-and-privacy message with two tappable ranges, registers
 * every observer, and then guesses the country from telephony data. To pick a country,
 * showCountries opens CountryPickerFragment with a request key equal to this class's simple name.
 * The result listener registered in onCreate gets the chosen country under that key and passes it
 * to changeCountry. onResume relies on textPhone, which onViewCreated assigns first.
 */
package app.phone

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import app.ui.base.BaseFragment
import app.countries.CountryPickerFragment
import app.countries2.Country
import app.links.LinkTouchHandler
import app.links.PressableLinkSpan
import app.policy.PolicyFragment
import app.profile.PhoneProfileType
import app.util.showMessage
import extensions.viewModelFactory
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import net.zennorel.R

class PhoneEntryFragment : BaseFragment() {

    /**
     * The viewModels delegate scopes the view model to this fragment, so it keeps its state while
     * the view is destroyed and created again.
     */
    val viewModel: PhoneViewModel by viewModels {
        viewModelFactory()
    }

    /**
     * Assigned in onViewCreated. onResume reads it, and onResume always runs after the view
     * exists.
     */
    lateinit var textPhone: TextInputEditText
    lateinit var textTerms: TextView
    /**
     * Keeps the watcher installed by the last onResume so the next onResume can remove it.
     */
    private var phoneWatcher: TextWatcher? = null

    /**
     * Returns null while the fragment has no view.
     */
    override fun getToolbar() = view?.findViewById<Toolbar>(R.id.toolbar)
    override fun shouldShowBottomNav() = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so the listener already exists when the picker posts its result.
        // The key must equal the one put under ARG_REQUEST_KEY in showCountries.
        PhoneEntryFragment::class.java.simpleName.let { key ->
            setFragmentResultListener(key) { requestKey, bundle ->
                if (requestKey == key) {
                    // Requires the result bundle to carry a Country under KEY_COUNTRY. The cast
                    // throws for any other value.
                    viewModel.changeCountry(bundle.getSerializable("KEY_COUNTRY") as Country)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_phone_entry, container, false)

    /**
     * Prefers the network ISO code and uses the SIM's only when the network code is empty. For
     * example, SIM "de" with network "fr" gives "fr", and SIM "de" with network "" gives "de".
     */
    fun detectCountry() {

        (requireContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).run {
            var countryCode = simCountryIso
            val networkCode = networkCountryIso
            // the network country takes precedence over the SIM country
            if (!TextUtils.isEmpty(networkCode)) {
                countryCode = networkCode
            }
            viewModel.checkIsoCode(countryCode!!)
        }
    }

    override fun onResume() {
        super.onResume()
        // The watcher from the previous resume is removed before a new one is added, so each
        // edit calls onPhoneChanged once.
        phoneWatcher?.let { textPhone.removeTextChangedListener(it) }
        phoneWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            // count is the number of characters just inserted. Pasting "123" gives 3, and a
            // deletion gives 0.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textPhone.setTypeface(null, Typeface.NORMAL)
                val phone = s.toString()
                viewModel.onPhoneChanged(phone, count)
            }
        }.also { textPhone.addTextChangedListener(it) }
        textPhone.setTypeface(null, Typeface.NORMAL)
        // Validates the text already in the field on every resume, so the state is checked without
        // waiting for an edit.
        viewModel.validatePhone(textPhone.text!!.toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textPhone = view.findViewById(R.id.textPhone)
        textTerms = view.findViewById(R.id.textViewTerms)
        if (arguments != null) {
            val profileTypeValue = requireArguments().getString("PROFILE_TYPE")
            if (!TextUtils.isEmpty(profileTypeValue)) {
                profileTypeValue?.let {
                    PhoneProfileType.valueOf(it)
                }
            }
        }

        val buttonNext = view.findViewById<View>(R.id.buttonNext)
        buttonNext.setOnClickListener { view_ ->
            viewModel.onNextClick(view_)
        }

        val layout = view.findViewById<TextInputLayout>(R.id.textPhoneLayout)
        // Removes the filled or outlined box that TextInputLayout draws by default.
        layout.boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_NONE

        val linkColor = ContextCompat.getColor(requireContext(), R.color.link_color)
        val linkPressedColor = ContextCompat.getColor(requireContext(), R.color.link_pressed_color)
        val terms = getString(R.string.terms_of_service_text)
        val privacy = getString(R.string.setting_privacy_policy)
        val termsAndPrivacy = getString(R.string.login_tos_and_privacy, terms, privacy)
        val spannableMsg = SpannableString(termsAndPrivacy)

        // Each span starts at the first match of its label in the formatted message. For example,
        // in "Agree to Terms and Privacy" the label "Terms" starts at 9, so its span covers 9 to
        // 14.
        val beginTermsIndex = termsAndPrivacy.indexOf(terms)
        val beginPrivacyIndex = termsAndPrivacy.indexOf(privacy)

        val termsClickableSpan = PressableLinkSpan({ showTermsOfService() }, linkColor, linkColor, linkPressedColor)
        spannableMsg.setSpan(termsClickableSpan, beginTermsIndex, beginTermsIndex + terms.length, 0)

        val privacyClickableSpan = PressableLinkSpan({ showPrivacyPolicy() }, linkColor, linkColor, linkPressedColor)
        spannableMsg.setSpan(privacyClickableSpan, beginPrivacyIndex, beginPrivacyIndex + privacy.length, 0)

        // Taps on the text go through LinkTouchHandler, which is what lets the pressable spans
        // respond.
        textTerms.movementMethod = LinkTouchHandler()
        textTerms.text = spannableMsg

        val layoutEmptyList = view.findViewById<View>(R.id.layoutEmptyList)
        // Tapping the empty-list layout opens the country picker again.
        layoutEmptyList.setOnClickListener { showCountries() }

        val txtErrorEvent = view.findViewById<TextView>(R.id.txtErrorEvent)
        val txtCountry = view.findViewById<TextView>(R.id.txtCountry)
        // Each observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and
        // is added again on the next onViewCreated.
        viewModel.run {
            errorMessage.observe(viewLifecycleOwner) {
                // Null error messages are skipped.
                it.handle { error ->
                    error?.let {
                        showMessage(error)
                    }
                }
            }
            // Offers the support conversation as the alert's action.
            bannedMessage.observe(viewLifecycleOwner) {
                it.handle { errorMessage ->
                    showMessage(
                        getString(R.string.ErrorOccurred),
                        errorMessage,
                        LocaleUpdateAction(this@PhoneEntryFragment),
                        true,
                        getString(R.string.languages)
                    )
                }
            }
            unknownErrorEvent.observe(viewLifecycleOwner) {
                // The label's visibility follows the event's boolean.
                it.handle { shown -> txtErrorEvent.isVisible = shown }
            }
            loginData.observe(viewLifecycleOwner) {
                it.handle(OpenVerificationAction(this@PhoneEntryFragment))
            }
            // Both this observer and the countryCode observer write txtCountry, so whichever emits
            // last sets the text.
            currentCountry.observe(viewLifecycleOwner) {
                txtCountry.text = it?.code
            }
            loading.observe(viewLifecycleOwner) {
                // The progress bar and the button row always have opposite visibility.
                view.findViewById<View>(R.id.progressBar).isVisible = it
                val buttonLayout = view.findViewById<View>(R.id.layoutButtons)
                buttonLayout.isVisible = !it
            }

            isValid.observe(viewLifecycleOwner) {
                // The next button is enabled only while isValid is true.
                buttonNext.isEnabled = it
            }
            countryName.observe(viewLifecycleOwner) {
                // Replaces the whole field text. While the watcher is installed, this also reaches
                // onPhoneChanged.
                textPhone.setText(it)
                // Puts the cursor after the last character of the new text.
                textPhone.setSelection(textPhone.text!!.length)
            }
            countryCode.observe(viewLifecycleOwner) {
                txtCountry.text = it
            }
            countryListEmptyEvent.observe(viewLifecycleOwner) {
                it.handle { isEmpty ->
                    layoutEmptyList.visibility = if (isEmpty) View.VISIBLE else View.GONE
                }
            }
        }
        // Runs after all observers are registered, so they receive whatever checkIsoCode
        // publishes.
        detectCountry()
        view.findViewById<View>(R.id.imgCountries).setOnClickListener {
            showCountries()
        }
    }

    // The picker posts the chosen country under this fragment's simple class name.
    fun showCountries() {
        // Returns without navigating when no current country has been set yet.
        val country = viewModel.currentCountry.value ?: return
        navigator.replaceFragment(CountryPickerFragment().apply {
            arguments = Bundle().apply {
                // This is the same key the onCreate listener waits for.
                putString("ARG_REQUEST_KEY", PhoneEntryFragment::class.java.simpleName)
                putSerializable("ARG_CODE", country)
            }
        }, true)
    }

    private fun showTermsOfService() = showLegalScreen("TERMS")

    private fun showPrivacyPolicy() = showLegalScreen("POLICY")

    /**
     * Receives "TERMS" or "POLICY" from the two span callbacks and passes it to PolicyFragment
     * under ARG_SCREEN_TYPE.
     */
    private fun showLegalScreen(screenType: String) {
        navigator.replaceFragment(PolicyFragment().apply {
            arguments = Bundle().apply { putString("ARG_SCREEN_TYPE", screenType) }
        }, true)
    }
}
