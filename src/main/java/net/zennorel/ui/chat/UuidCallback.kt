package net.zennorel.ui.chat

/**
 * Scrolls the chat fragment to the message whose uuid it receives.
 */
class UuidCallback(private val fragment: ChatFragment) : Function1<String, Unit> {
    override fun invoke(uuid: String) {
        fragment.scrollToMessage(uuid)
    }
}
