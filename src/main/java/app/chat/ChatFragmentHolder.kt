package app.chat

import app.events.ResultCallback
import net.zennorel.ui.chat.ChatFragment

// Starts recording on the chat fragment when the result is true
class ChatFragmentHolder(private val chatFragment: ChatFragment) : ResultCallback {
    override fun onResult(result: Any) {
        // Throws ClassCastException if the result is not a Boolean.
        if (result as Boolean) {
            chatFragment.startRecording()
        }
    }
}
