/*
 * Shows each socket state change in the fragment's textSocketState label, after hiding three other
 * toolbar texts. The connected text is hidden again one second later by a delayed Runnable posted
 * on the label.
 */
package net.zennorel.ui.chat

import android.view.View

import socket.SocketState

class SocketStateObserver(
    private val fragment: ChatFragment,
    private val connectingText: String,
    private val connectedText: String,
    private val disconnectedText: String
) : Function1<SocketState, Unit> {
    /**
     * Kept as a single field instance, so removeCallbacks can cancel exactly the hide that was
     * posted earlier.
     */
    private val hideSocketState = Runnable {
        fragment.textSocketState.visibility = View.GONE
    }

    override fun invoke(newState: SocketState) {
        fragment.tvTherapistStatus.visibility = View.GONE
        fragment.tvStartedSession.visibility = View.GONE
        fragment.textCouponToolbar.visibility = View.GONE
        // Cancels any pending hide. Otherwise CONNECTED at 0 ms followed by DISCONNECTED at 500 ms
        // would blank the disconnected text at 1000 ms.
        fragment.textSocketState.removeCallbacks(hideSocketState)
        fragment.textSocketState.visibility = View.VISIBLE
        when (newState) {
            SocketState.CONNECTING -> {
                fragment.textSocketState.text = connectingText
            }
            SocketState.CONNECTED -> {
                fragment.textSocketState.text = connectedText
                // hide the message after one second
                fragment.textSocketState.postDelayed(hideSocketState, 1000L)
            }
            SocketState.DISCONNECTED -> {
                fragment.textSocketState.text = disconnectedText
            }
            else -> {}
        }
    }
}
