/*
 * Handles taps on one of two account rows. The default opCode opens PolicyFragment in terms mode,
 * and any other code opens LanguagesFragment through the host's navigator.
 */
package app.account

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.languages.LanguagesFragment
import app.policy.PolicyFragment

class TermsClickListener(
    private val host: AccountFragment,
    private val opCode: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (opCode) {
            AccountFragment.DEFAULT_CODE -> {
                val navigator = host.navigator()
                val bundle = Bundle()
                bundle.putString("ARG_SCREEN_TYPE", "TERMS")
                val fragment: Fragment = PolicyFragment()
                // The arguments are attached before the fragment reaches the navigator.
                fragment.arguments = bundle
                navigator.replaceFragment(fragment, true)}
            else -> {
                // Every code other than DEFAULT_CODE ends up here.
                host.navigator().replaceFragment(LanguagesFragment(), true)
            }
        }
    }


}
