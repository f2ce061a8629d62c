/*
 * Shows an outgoing audio message row on top of the send status from StatusMessageHolder. Each
 * bind swaps the play and pause buttons from the item's isPlaying flag, copies the playback
 * position into a seek bar and shows the time left. The seek bar and text change only when bind
 * runs again with a new currentPosition. User drags go out at once through
 * messagesCallback.onSeek. Play and pause taps reach the same callback through click listeners
 * that carry this holder and an action code.
 */
package app.chat.menu

import android.text.format.DateUtils
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import app.chat.MultiActionClickListener
import app.chat.ViewActionClickListener
import app.chat2.OutgoingAudioMessage
import net.zennorel.ui.chat.MessagesAdapter
import net.zennorel.R

class AudioMessageHolder(
    itemView: View,
    messagesCallback: MessagesAdapter.MessagesCallback
) : StatusMessageHolder<OutgoingAudioMessage>(
    itemView,
    messagesCallback
), MessageItemHolder {

    private val seekBar: AppCompatSeekBar
    private val pauseButton: View
    private val playButton: View
    private val durationText: TextView

    override fun bind(item: OutgoingAudioMessage) {
        super.bind(item)
        val msg = item.message
        val isPlaying = item.isPlaying
        if (isPlaying) {
            playButton.visibility = View.GONE
            pauseButton.visibility = View.VISIBLE
        } else {
            playButton.visibility = View.VISIBLE
            pauseButton.visibility = View.GONE
        }

        // Audio rows need a non-null dataInfo; the !! throws otherwise.
        val info = msg.dataInfo!!
        val duration = info.duration
        durationText.visibility = if (duration == 0) View.INVISIBLE else View.VISIBLE
        val currentPosition = item.currentPosition
        seekBar.max = duration
        seekBar.progress = currentPosition
        // Duration and position are in milliseconds and the text counts down. Example: duration
        // 65000 and position 5000 give 60000, which /1000 turns into 60 seconds, shown by
        // formatElapsedTime as 01:00. Any part of a second left over is cut off.
        val actualDuration = if (currentPosition != 0) duration - currentPosition else duration
        val s = DateUtils.formatElapsedTime(actualDuration / 1_000L)

        durationText.text = s
        seekBar.isEnabled = item.seekbarEnabled
    }

    init {
        seekBar = itemView.findViewById(R.id.item_audio_message_seekbar)
        playButton = itemView.findViewById(R.id.item_audio_message_play)
        pauseButton = itemView.findViewById(R.id.item_audio_message_pause)
        durationText = itemView.findViewById(R.id.item_audio_message_text)

        playButton.setOnClickListener(MultiActionClickListener(this, 3, messagesCallback))
        pauseButton.setOnClickListener(ViewActionClickListener(this, 2, messagesCallback))
        seekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only user drags are reported; setting progress in bind also fires this
                    // listener and must not come back as a seek.
                    if (fromUser) {
                        messagesCallback.onSeek(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            }
        )
    }

    companion object {
        const val DEFAULT_VIEW_TYPE_AUDIO = 0
    }
}
