/*
 * Shows a settings screen that reports whether a passcode is set and opens the passcode screen. It
 * inflates its layout and sets the toolbar title. It then observes hasPasscode from
 * PasscodeSettingViewModel, switching the prompt, the button label and the note's visibility.
 */
package ui.passcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import extensions.viewModelFactory
import app.ui.base.BaseFragment
import net.zennorel.R
import net.zennorel.ui.passcode.PasscodeFragment

class PasscodeSettingFragment : BaseFragment() {

    companion object {

        const val DEFAULT_MODE = 0
    }

    /**
     * The view model is created lazily on first access, through the factory returned by
     * viewModelFactory(this).
     */
    private val viewModel by viewModels<PasscodeSettingViewModel>(factoryProducer = { viewModelFactory(this) })

    /**
     * The screen keeps a transparent status bar and no top inset.
     */
    override fun isNavigationEnabled(): Boolean = false

    /**
     * The bottom navigation stays hidden on this screen.
     */
    override fun shouldShowBottomNav(): Boolean = false

    /**
     * requireView throws IllegalStateException unless onCreateView has already returned a view, so
     * this works only while the view exists.
     */
    override fun getToolbar(): Toolbar {

        return requireView().findViewById<Toolbar>(R.id.toolbar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_passcode_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbarTitleText = view.findViewById<TextView>(R.id.tv_toolbar_title)
        toolbarTitleText.text = getString(R.string.title_password_setting)
        val promptText = view.findViewById<TextView>(R.id.tv_info)
        val actionButton = view.findViewById<Button>(R.id.bt_action)
        // The button always opens the passcode screen, even when its label reads as removing the
        // passcode: entering the set passcode there removes it.
        actionButton.setOnClickListener { navigator.replaceFragment(PasscodeFragment(), true) }
        val noteText = view.findViewById<TextView>(R.id.tv_important_note)
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed.
        // hasPasscode has no initial value, so the prompt and button keep their layout defaults
        // until the first emission arrives.
        viewModel.hasPasscode.observe(viewLifecycleOwner, {
            if (it) {
                promptText.text = getString(R.string.password_setted)
                actionButton.text = getString(R.string.remove_password)
                // The note is shown only while no passcode is set.
                noteText.visibility = View.GONE
            } else {
                promptText.text = getString(R.string.title_password_setting)
                actionButton.text = getString(R.string.set_password)
                noteText.visibility = View.VISIBLE
            }
        })
    }
}
