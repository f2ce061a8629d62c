/*
 * Runs a self-rescheduling 100 ms progress tick for audio playback, keyed by message code 1845.
 * Each tick reads position and duration from the fragment's player once it is prepared. It copies
 * them into the audio message at the view model's lastReadIndex and into the input view's seekbar
 * and remaining-time text. It then posts the next tick on the fragment's audioUiUpdateHandler. The
 * loop only stops when message 1845 is removed from that handler, which
 * ChatAudioCallbacks.hideAudioUi does.
 */
package app.chat

import android.os.Handler
import android.os.Message
import android.text.format.DateUtils
import app.chat2.IncomingAudioMessage
import app.chat2.OutgoingAudioMessage
import net.zennorel.ui.chat.ChatFragment

/**
 * Handler callback for periodic audio progress updates.
 * Updates the UI with current playback position and duration.
 */
class AudioProgressHandler(
    val chatFragment: ChatFragment
) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        var handled = false
        when (msg.what) {
            1845 -> {
                val audioPlayer = chatFragment.audioPlayer
                if (audioPlayer.isPrepared) {
                    // With no media player, both values fall back to 0, so the seekbar gets a max
                    // of 0.
                    val currentPos = audioPlayer.mediaPlayer?.currentPosition ?: 0
                    val totalDuration = audioPlayer.mediaPlayer?.duration ?: 0

                    // Update message if it is displayed
                    val viewModel = chatFragment.chatViewModel
                    // A value of -1 means no list message is tied to playback, and hideAudioUi
                    // sets it back to -1.
                    val lastReadIndex = viewModel.lastReadIndex
                    if (lastReadIndex != -1) {
                        val message = viewModel.messageList[lastReadIndex]
                        when (message) {
                            is OutgoingAudioMessage -> {
                                message.currentPosition = currentPos
                                // The audio payload is asserted non-null, so an audio message
                                // without one throws here.
                                message.networkMessage.audio!!.duration = totalDuration
                                message.seekbarEnabled = true
                                viewModel.upsertMessage(message)
                            }
                            is IncomingAudioMessage -> {
                                message.currentPosition = currentPos
                                message.networkMessage.audio!!.duration = totalDuration
                                message.seekbarEnabled = true
                                viewModel.upsertMessage(message)
                            }
                            else -> {}
                        }
                    }

                    // Update input view if it is displayed
                    val chatInputView = chatFragment.chatInputView
                    if (chatInputView.hasRecordedAudio) {
                        val seekBar = chatInputView.audioSeekbar
                        seekBar.max = totalDuration
                        seekBar.progress = currentPos
                        seekBar.isEnabled = true
                        val textDuration = chatInputView.textDuration
                        // For example, a duration of 65000 ms and a position of 20000 ms give
                        // 45000 ms remaining.
                        val remaining = if (currentPos != 0) totalDuration - currentPos else totalDuration
                        // Integer division truncates before formatting, so 45999 ms shows as 45
                        // seconds, "00:45".
                        textDuration.text = DateUtils.formatElapsedTime((remaining / 1000).toLong())
                    }
                }
                // The next tick is posted even while the player is unprepared, so polling
                // continues until it is removed.
                chatFragment.audioUiUpdateHandler.sendEmptyMessageDelayed(1845, 100)
                handled = true
            }
        }
        // Returning false for other codes lets the Handler fall through to its own handleMessage.
        return handled
    }
}
