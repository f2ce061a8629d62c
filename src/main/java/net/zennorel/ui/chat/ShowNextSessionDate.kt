/*
 * Writes the planned-session message into the given TextView, with the next session date formatted
 * by ChatFragment.DATE_FORMAT substituted into the string resource.
 */
package net.zennorel.ui.chat

import android.widget.TextView
import java.time.LocalDateTime
import net.zennorel.R

/**
 * Internal listener for [ChatFragment]
 */
class ShowNextSessionDate(
    private val textView: TextView,
    private val fragment: ChatFragment
) : Function1<LocalDateTime, Unit> {

    override fun invoke(nextSessionDate: LocalDateTime) {
        textView.text = fragment.getString(R.string.chat_planned_session_message, ChatFragment.DATE_FORMAT.format(nextSessionDate))
    }

}
