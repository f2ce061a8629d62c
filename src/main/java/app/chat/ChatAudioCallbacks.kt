package app.chat

import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import app.chat2.IncomingAudioMessage
import app.chat2.OutgoingAudioMessage
import app.media2.AudioPlayer
import net.zennorel.R
import net.zennorel.ui.chat.ChatFragment

/**
 * Callback handler for audio playback events in ChatFragment.
 * Resets the audio UI when playback stops and shows a toast when the result is true.
 *
 * @param chatFragment The ChatFragment to control
 */
class ChatAudioCallbacks(
    val chatFragment: ChatFragment
) : AudioPlayer.StopCallback, ActivityResultCallback<Boolean?> {

    /**
     * This runs when playback stops and resets the input-bar player and the last playing message
     * to position 0 with the seekbar disabled.
     */
    override fun hideAudioUi() {
        chatFragment.chatInputView.resetAudioPlayback()

        // Update message to show not playing
        val viewModel = chatFragment.chatViewModel
        val lastReadIndex = viewModel.lastReadIndex
        if (lastReadIndex != -1) {
            // lastReadIndex marks the message being played; -1 means no message is playing.
            val message = viewModel.messageList[lastReadIndex]
            when (message) {
                is OutgoingAudioMessage -> {
                    message.isPlaying = false
                    message.currentPosition = 0
                    message.seekbarEnabled = false
                    viewModel.upsertMessage(message)
                }
                is IncomingAudioMessage -> {
                    message.isPlaying = false
                    message.currentPosition = 0
                    message.seekbarEnabled = false
                    viewModel.upsertMessage(message)
                }
                else -> {}
            }
            // The index is cleared so that later progress ticks stop updating this message.
            viewModel.lastReadIndex = -1
        }
        // Stop UI updates
        chatFragment.audioUiUpdateHandler.removeMessages(1845)
    }

    override fun onActivityResult(o: Boolean?) {
        // A null result would throw here; the result true means playback failed.
        val hasError = o!!
        if (hasError) {
            Toast.makeText(chatFragment.requireContext(), R.string.error_playing_audio_message, Toast.LENGTH_SHORT).show()
        }
    }
}
