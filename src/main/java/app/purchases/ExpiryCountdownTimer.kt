/*
 * Ticks once a second toward a promo expiry, writing the time left into the fragment's timer text
 * and notifying its view model on finish.
 */
package app.purchases

import android.os.CountDownTimer
import android.text.format.DateUtils

class ExpiryCountdownTimer(
    millisUntilExpiry: Long,
    private val fragment: PurchasesFragment,
) : CountDownTimer(millisUntilExpiry, 1000) {

    override fun onFinish() = with(fragment) {
        countdownTimer!!.cancel()

        purchasesViewModel.onTimerFinished()
    }

    /**
     * Only whole seconds are shown, so 5999 ms displays as 00:05.
     */
    override fun onTick(millisUntilFinished: Long) = with(fragment) {
        // formatElapsedTime expects seconds
        textTimer.text =
            DateUtils.formatElapsedTime(millisUntilFinished / 1000)
    }

}
