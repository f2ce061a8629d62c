/*
 * Sends a non-null message for the fragment through MessageUtils and ignores null input.
 */
package app.profile.therapists

import extensions.MessageUtils

class SendTextAction(private val fragment: TherapistProfileFragment) : Function1<String?, Unit> {
    override fun invoke(p1: String?) {
        val message = p1 ?: return
        MessageUtils.sendText(fragment, message)
    }
}
