package smsverify

import android.os.Bundle
import android.view.View

import app.policy.PolicyFragment
import extensions.MessageUtils

/**
 * The clicked view is ignored, so the result depends only on owner and action, fixed when the
 * listener is built.
 */
class ActionClickListener(
    @JvmField val owner: ConfirmSmsFragment,
    @JvmField val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Action 0 is handled by MessageUtils; any other action opens the support screen
        when (action) {
            0 -> MessageUtils.handleMessage(owner)
            else -> owner.navigator().replaceFragment(PolicyFragment().apply {
                arguments = Bundle().apply {
                    // The key and value are plain strings and must match what PolicyFragment
                    // reads from its arguments.
                    putString("ARG_SCREEN_TYPE", "SUPPORT")
                }
            }, addToBackStack = true)
        }
    }
}
