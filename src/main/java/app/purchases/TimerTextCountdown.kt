/*
 * Counts down once per second, showing the remaining time on the dialog's timer text. For example,
 * 3725000 ms shows as "1:02:05". On finish it cancels the dialog's timer and lets the view model
 * reset the discount.
 */
package app.purchases

import android.os.CountDownTimer
import android.text.format.DateUtils

class TimerTextCountdown(millisInFuture: Long, private val fragment: PurchasesDialog) :
    CountDownTimer(millisInFuture, 1000) {
    override fun onFinish() {
        fragment.countDownTimer!!.cancel()
        fragment.viewModel.onTimerFinished()
    }

    override fun onTick(millisUntilFinished: Long) {
        fragment.textTimer.text = DateUtils.formatElapsedTime(millisUntilFinished / 1000)
    }
}
