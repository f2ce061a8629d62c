/*
 * Scrolls the chat to its bottom whenever invoked; the Unit argument is ignored.
 */
package net.zennorel.ui.chat

/**
 * Internal listener for [ChatFragment]
 */
class RefreshChatCallback(private val fragment: ChatFragment) : Function1<Unit, Unit> {

    override fun invoke(unit: Unit) {
        fragment.scrollToBottom()
    }

}
