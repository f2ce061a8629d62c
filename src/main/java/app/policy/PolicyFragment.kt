/*
 * Picks the toolbar title from the ARG_SCREEN_TYPE argument and loads into a WebView the URL that
 * LegalViewModel.getLink gives for the same type. The bottom navigation stays hidden on this
 * screen.
 */
package app.policy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import app.ui.base.BaseFragment
import extensions.viewModelFactory
import legal.LegalViewModel
import net.zennorel.R

/**
 * The legal pages: terms of service, privacy policy or the support page, by ARG_SCREEN_TYPE
 * (TERMS, POLICY, SUPPORT), shown in the app's current language.
 */
class PolicyFragment : BaseFragment() {

    private val viewModel: LegalViewModel by viewModels { viewModelFactory() }

    /**
     * Found through view, so it is null before the view exists.
     */
    override fun getToolbar() = view?.findViewById<Toolbar>(R.id.policy_toolbar)

    override fun shouldShowBottomNav() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_policy, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a missing key give null, which takes the privacy policy title and
        // is passed on to getLink unchanged.
        val screenType = arguments?.getString("ARG_SCREEN_TYPE")
        // Any value other than TERMS or SUPPORT, POLICY included, gets the privacy policy title.
        view.findViewById<Toolbar>(R.id.policy_toolbar).title = getString(
            when (screenType) {
                "TERMS" -> R.string.terms_of_service_text
                "SUPPORT" -> R.string.account_support
                else -> R.string.setting_privacy_policy
            }
        )
        view.findViewById<WebView>(R.id.policy_web_view).loadUrl(viewModel.getLink(screenType))
    }
}
