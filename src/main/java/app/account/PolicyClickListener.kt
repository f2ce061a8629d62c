/*
 * Handles taps on one of two account rows. The default opCode opens PolicyFragment in policy mode,
 * and any other code opens InfoFragment, both through the host's navigator.
 */
package app.account

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.policy.PolicyFragment

class PolicyClickListener(
    private val host: AccountFragment,
    private val opCode: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (opCode) {
            AccountFragment.DEFAULT_CODE -> {
                val navigator = host.navigator()
                val bundle = Bundle()
                // The same PolicyFragment class serves the terms screen, where TermsClickListener
                // sets this key to "TERMS".
                bundle.putString("ARG_SCREEN_TYPE", "POLICY")
                val fragment: Fragment = PolicyFragment()
                fragment.arguments = bundle
                navigator.replaceFragment(fragment, true)}
            else -> {
                host.navigator().replaceFragment(InfoFragment(), true)
            }
        }
    }


}
