/*
 * Shows a dialog where the user types a passcode on an on-screen keypad. Every keypad button
 * shares one MultiActionClickListener, which is given the digit view and the error text. The value
 * the digit view passes to its listener goes to the view model's applyPasscode. The view model's
 * hasPasscode live data then decides the outcome: true dismisses the dialog, false clears the
 * digits and shows the error line. Pressing back finishes the whole host activity rather than only
 * closing the dialog.
 */
package net.zennorel.ui.passcode

import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.activity.ComponentDialog
import androidx.activity.addCallback
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import android.content.res.ColorStateList
import app.chat.MultiActionClickListener
import app.ui.base.NavigatorDialogFragment
import com.google.android.material.button.MaterialButton
import extensions.MessageUtils
import extensions.viewModelFactory
import net.zennorel.R
import ui.passcode.PasscodeSetupViewModel

class PasscodeDialogFragment : NavigatorDialogFragment() {

    private val viewModel by viewModels<PasscodeSetupViewModel>(factoryProducer = { viewModelFactory(this) })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_ContextualDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast throws ClassCastException unless the base dialog is a ComponentDialog; the
        // callback is tied to this fragment's lifecycle.
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        (dialog as ComponentDialog).onBackPressedDispatcher.addCallback(
            owner = this,
            onBackPressed = { activity?.finish() }
        )

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_pin_code_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Guideline>(R.id.guideline).also { guideline ->
            val displayMetrics: DisplayMetrics = resources.displayMetrics
            // Screen height in dp is pixels divided by density, so 2400 px at density 3.0 gives
            // 800 dp.
            val heightDp = displayMetrics.heightPixels / displayMetrics.density
            // Taller screens push the guideline lower. 800 dp is not above 800, so it takes the
            // 700 branch and gets 0.38; 801 dp gets 0.45, and 700 dp or less gets 0.36.
            val birthdayTopMargin = when {
                heightDp > 800 -> 0.450F
                heightDp > 700 -> 0.380F
                else -> 0.360F
            }
            guideline.setGuidelinePercent(birthdayTopMargin)
        }

        val pinView: PinView = view.findViewById(R.id.fragment_pin_code_digits)
        val keypad: GridLayout = view.findViewById(R.id.fragment_pin_code_keypad)
        val pinCodeError: TextView = view.findViewById(R.id.fragment_pin_code_subtitle_error)
        val close: View = view.findViewById(R.id.fragment_pin_code_close)

        close.setOnClickListener { dismiss() }

        pinView.setListener { viewModel.applyPasscode(it) }
        val childCount: Int = keypad.childCount
        // One listener instance serves every keypad key. The arguments are named here, with type
        // passed as 9.
        val listener = MultiActionClickListener(
            secondary = pinCodeError,
            type = 9,
            primary = pinView
        )

        val background: Int = ContextCompat.getColor(requireContext(), R.color.colorSurface)
        val rippleColor: ColorStateList = ColorStateList.valueOf(
            ContextCompat.getColor(requireContext(), R.color.colorSurfaceVariant)
        )
        for (i in 0 until childCount) {
            (keypad.getChildAt(i) as MaterialButton).also {
                // The clear key keeps its own look from the layout, and only the other keys get
                // the surface background and ripple. All keys, the clear key included, still get
                // the shared listener.
                if (it.id != R.id.clear_button) {
                    it.setBackgroundColor(background)
                    it.rippleColor = rippleColor
                }
                it.setOnClickListener(listener)
            }
        }

        // Observed with the view lifecycle, so updates stop once the view is destroyed; false
        // wipes the digits so the user can retry.
        viewModel.hasPasscode.observe(viewLifecycleOwner) { valid ->
            if (valid)
                dismiss()
            else {
                pinView.clear()
                pinCodeError.setVisibility(View.VISIBLE)
            }
        }
    }

}
