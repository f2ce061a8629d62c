/*
 * Dismissing the dialog finishes the onboarding fragment's host activity, if it has one.
 */
package onboarding

import android.content.DialogInterface

class OnboardingDismissListener(val onboardingFragment: OnboardingFragment) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        onboardingFragment.activity?.finish()
    }
}
