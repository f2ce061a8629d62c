/*
 * Shows a full screen for entering a passcode, with no bottom navigation, built from a digit view
 * and a keypad. All keypad keys share one MultiActionClickListener, and the digit view's listener
 * sends its value to PasscodeEntryViewModel.submitPin. The view model answers through two live
 * data streams. The state stream drives the subtitle text, the error text and its visibility, and
 * the clearing of the digits. The navigationEvent stream is passed a PasscodeSetupAction, which
 * navigates back.
 */
package net.zennorel.ui.passcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import app.chat.MultiActionClickListener
import app.ui.base.BaseFragment
import extensions.MessageUtils
import extensions.viewModelFactory
import net.zennorel.R
import ui.passcode.PasscodeEntryViewModel
import ui.passcode.PasscodeStateEmpty
import ui.passcode.PasscodeStateInitial
import ui.passcode.PasscodeStateMatchError
import ui.passcode.PasscodeStateMatched

class PasscodeFragment : BaseFragment() {

    /**
     * requireView throws if this is called before the view exists or after it is destroyed.
     */
    override fun getToolbar(): Toolbar = requireView().findViewById(R.id.fragment_container_toolbar)

    override fun shouldShowBottomNav(): Boolean = false

    private val viewModel by viewModels<PasscodeEntryViewModel>(factoryProducer = { viewModelFactory(this) })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_pin_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.fragment_container_toolbar_title).text = getString(R.string.profile_pin_setup_title)

        val pinView: PinView = view.findViewById(R.id.fragment_pin_code_digits)
        val keypad: GridLayout = view.findViewById(R.id.fragment_pin_code_keypad)
        val pinCodeError: TextView = view.findViewById(R.id.fragment_pin_code_subtitle_error)
        val pinCodeSubtitle: TextView = view.findViewById(R.id.fragment_pin_code_subtitle)

        pinView.setListener { viewModel.submitPin(it) }
        val childCount: Int = keypad.childCount
        // Positional arguments in the same order as the dialog's named ones: secondary error text,
        // type 9, primary digit view.
        val listener = MultiActionClickListener(pinCodeError, 9, pinView)

        // Every child gets the listener with no cast, so any View type works here.
        for (i in 0 until childCount)
            keypad.getChildAt(i).setOnClickListener(listener)

        // The event is consumed through handle, which runs the navigate-back action.
        viewModel.navigationEvent.observe(viewLifecycleOwner) { it.handle(PasscodeSetupAction(this)) }
        viewModel.state.observe(viewLifecycleOwner) { pinState ->
            when {
                // Initial and Empty are matched by equality, while MatchError is matched by type
                // because it carries attempts. Any state not listed falls through the when and
                // changes nothing.
                pinState == PasscodeStateInitial -> {
                    /*clear pin*/
                    if (pinView.pin.isNotEmpty()) {
                        // Resetting assigns an empty pin and refreshes the digit display, and it
                        // is skipped when nothing was entered. The Empty branch does the same and
                        // differs only in its subtitle.
                        pinView.pin = ""
                        pinView.refreshDigits()
                    }
                    pinCodeSubtitle.text = getString(R.string.profile_pin_setup_title_home)
                    pinCodeError.setVisibility(View.GONE)
                }
                pinState == PasscodeStateEmpty -> {
                    /*clear pin*/
                    if (pinView.pin.isNotEmpty()) {
                        pinView.pin = ""
                        pinView.refreshDigits()
                    }
                    pinCodeSubtitle.text = getString(R.string.profile_pin_setup_subtitle)
                    pinCodeError.setVisibility(View.GONE)
                }
                pinState is PasscodeStateMatchError -> {
                    pinCodeSubtitle.text = getString(R.string.profile_pin_setup_subtitle)
                    // With attempts above zero, the invalid-passcode message is filled with a
                    // plural count: 2 picks the plural form for 2 and inserts 2. With zero or
                    // fewer, a generic invalid message is shown instead.
                    pinCodeError.text = pinState.attempts.let {
                        if (it > 0)
                            getString(
                                R.string.error_passcode_invalid,
                                resources.getQuantityString(
                                    R.plurals.error_passcode_attempts_caps,
                                    it,
                                    it
                                )
                            )
                        else
                            getString(R.string.error_generic_invalid)
                    }
                    pinCodeError.setVisibility(View.VISIBLE)
                    // Digits are cleared after the error is shown, so the next try starts empty.
                    pinView.clear()
                }
                pinState == PasscodeStateMatched -> {
                    pinCodeSubtitle.text = getString(R.string.profile_pin_setup_subtitle)
                    // The error view is reused to show the match message, which makes it visible
                    // with different text.
                    pinCodeError.text = getString(R.string.profile_pin_enter_match)
                    pinCodeError.setVisibility(View.VISIBLE)
                    pinView.clear()
                }
            }
        }
    }

}
