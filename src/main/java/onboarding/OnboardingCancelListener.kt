/*
 * Cancelling the dialog finishes the onboarding fragment's host activity, if it has one.
 */
package onboarding

import android.content.DialogInterface

class OnboardingCancelListener(val onboardingFragment: OnboardingFragment) :
    DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface?) {
        onboardingFragment.activity?.finish()
    }
}
