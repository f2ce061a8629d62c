/*
 * Handles taps on one of two profile rows. The default opCode opens AvatarFragment, and any other
 * code opens SubscriptionFragment, both through the host's navigator.
 */
package app.account

import android.view.View
import app.callback.AvatarFragment
import app.coupons.SubscriptionFragment

class ProfileClickListener(
    private val host: AccountFragment,
    private val opCode: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (opCode) {
            AccountFragment.DEFAULT_CODE -> {
                host.navigator().replaceFragment(AvatarFragment(), true)
            }
            else ->{
                host.navigator().replaceFragment(SubscriptionFragment(), true)
            }
        }
    }


}
