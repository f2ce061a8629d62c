/*
 * Passes seek bar moves made by the user to the chat input view's listener as a new message count.
 */
package net.zennorel.ui.chat

import android.widget.SeekBar

class ChatInputSeekListener(private val chatInputView: ChatInputView) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set from code also calls onProgressChanged, so fromUser keeps it from being
        // sent back, and a null listener receives nothing.
        if (fromUser) {
            chatInputView.listener?.onMessageCountChanged(progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
