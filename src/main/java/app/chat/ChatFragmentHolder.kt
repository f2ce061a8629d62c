package app.chat

import androidx.activity.result.ActivityResultCallback
import net.zennorel.ui.chat.ChatFragment

// Starts recording on the chat fragment when the result is true
class ChatFragmentHolder(private val chatFragment: ChatFragment) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        if (result as Boolean) {
            chatFragment.startRecording()
        }
    }
}
