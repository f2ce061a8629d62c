/*
 * Sends the received Session back as a fragment result under KEY_SESSION, keyed by ARG_REQUEST_KEY
 * from the arguments; without that key nothing is sent, and the value must be a Session.
 */
package app.booking.sheet

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import app.chat.model.Session

class SessionResultAction(val fragment: BookingSlotSheet) : Function1<Any, Unit> {
    override fun invoke(value: Any) {
        val session = value as Session
        fragment.requireArguments()
            .getString("ARG_REQUEST_KEY")
            ?.let { requestKey ->
                fragment.setFragmentResult(requestKey, bundleOf("KEY_SESSION" to session))
            }
    }
}
