/*
 * Counts a chat session down once per second, rewriting tvStartedSession with the remaining time
 * placed into the fragment's sessionTimerHolder pattern. In the last minute the text takes
 * colorHighlight and full opacity, and before that it is dimmed to 0.6. On finish the label is
 * hidden and updateAppliedCoupon runs.
 */
package app.chat

import android.os.CountDownTimer
import android.text.SpannableString
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import net.zennorel.ui.chat.ChatFragment

class SessionCountdownTimer(
    private val chatFragment: ChatFragment,
    millisInFuture: Long,
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Ticks that arrive while the fragment is not added are skipped, so its views are not
        // touched then.
        if (chatFragment.isAdded) {
            val seconds = millisUntilFinished / 1000
            // For example, 125000 ms left gives 125 seconds, formatted as 02:05.
            val duration = DateUtils.formatElapsedTime(seconds)
            val formatted = String.format(chatFragment.sessionTimerHolder, duration)
            val highlightSpan = SpannableString(formatted)
            // Highlight the last minute of the session.
            if (seconds < 60L) {
                // The span covers the whole string, so all of the text changes color.
                highlightSpan.setSpan(ForegroundColorSpan(chatFragment.colorHighlight),
                    0, highlightSpan.length, 0)
                chatFragment.tvStartedSession.alpha = 1.0f
            } else {
                chatFragment.tvStartedSession.alpha = 0.6f
            }
            chatFragment.tvStartedSession.text = highlightSpan
        }
    }

    override fun onFinish() {
        chatFragment.countDownTimer?.cancel()
        chatFragment.tvStartedSession.visibility = View.GONE
        chatFragment.chatViewModel.updateAppliedCoupon()
    }
}
