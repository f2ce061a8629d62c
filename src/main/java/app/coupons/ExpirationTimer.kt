/*
 * A CountDownTimer that ticks once a second for the given remaining time. On each tick it writes
 * the formatted remaining duration into the fragment's expiration text.
 */
package app.coupons

import android.os.CountDownTimer
import app.util.DurationFormatter.formatDuration

class ExpirationTimer(
    expiresInMillis: Long,
    private val fragment: CouponDetailFragment,
) :
    CountDownTimer(expiresInMillis, 1000) {
    override fun onFinish() {
        fragment.expirationTimer!!.cancel()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Ticks after the fragment is detached are skipped, since requireContext would throw
        // there.
        if (fragment.isAdded) {
            val context = fragment.requireContext()

            fragment.textExpiration.text =
                String.format(
                    fragment.holderExpires,
                    formatDuration(context, millisUntilFinished)
                )
        }
    }
}
