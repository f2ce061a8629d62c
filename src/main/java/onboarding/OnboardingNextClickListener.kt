/*
 * Any button click on the dialog marks onboarding as seen through MessageUtils, passing the
 * onboarding fragment.
 */
package onboarding

import android.content.DialogInterface
import extensions.MessageUtils

class OnboardingNextClickListener(val onboardingFragment: OnboardingFragment) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        MessageUtils.setOnboardingSeen(onboardingFragment)
    }
}
