/*
 * Shows an audio message with a play/pause pair driven by isPlaying, a seek bar spanning the clip
 * and a countdown label. Listeners are attached once in init and forward taps and user drags to
 * MessagesCallback. bind only resets view state for each recycled row.
 */
package app.chat.menu

import android.text.format.DateUtils
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import app.booking.sheet.ViewClickListener
import net.zennorel.R
import app.chat2.IncomingAudioMessage
import net.zennorel.ui.chat.MessagesAdapter.MessagesCallback

class AudioMessageViewHolder(itemView: View, messagesCallback: MessagesCallback) : ChatMessageViewHolder4<Any>(itemView, messagesCallback), MessageItemHolder {
  val seekBar = itemView.findViewById<AppCompatSeekBar>(R.id.audio_seek_bar)
  val playButton = itemView.findViewById<View>(R.id.play_button)
  val pauseButton = itemView.findViewById<View>(R.id.pause_button)
  val durationText = itemView.findViewById<TextView>(R.id.duration_text)

  override fun bind(item: Any) {
    // The cast throws if the adapter hands over another type, and super.bind also needs the item
    // to be the base chat message type.
    item as IncomingAudioMessage
    super.bind(item)

    val message = item.message

    val isPlaying = item.isPlaying
    // Both branches set both buttons, so a recycled row never keeps the previous play state.
    if (isPlaying) {
      playButton.visibility = View.GONE
      pauseButton.visibility = View.VISIBLE
    } else {
      playButton.visibility = View.VISIBLE
      pauseButton.visibility = View.GONE
    }

    // dataInfo must be present or this throws. A duration equal to DEFAULT_VALUE hides the label,
    // but INVISIBLE keeps its space in the layout.
    val duration = message.dataInfo!!.duration
    val visibility = if (duration == DEFAULT_VALUE) View.INVISIBLE else View.VISIBLE
    durationText.visibility = visibility

    var playerCurrentPosition = item.currentPosition
    seekBar.max = duration
    seekBar.progress = playerCurrentPosition

    // once playback has moved, show the remaining time
    var displayedTime = duration
    if (playerCurrentPosition != DEFAULT_VALUE) {
      displayedTime -= playerCurrentPosition
    }

    // Values are treated as milliseconds. A duration of 95000 with position 20000 leaves 75000,
    // which becomes 75 seconds and is formatted as 01:15.
    durationText.text = DateUtils.formatElapsedTime(displayedTime / 1000L)

    seekBar.isEnabled = item.seekbarEnabled
  }

  init {
    playButton.setOnClickListener(
      ViewClickListener(this, 3, messagesCallback)
    )
    pauseButton.setOnClickListener(
      app.chat.ViewClickListener(this, 1, messagesCallback)
    )
    seekBar.setOnSeekBarChangeListener(SeekBarChangeListener(messagesCallback))
  }

  class SeekBarChangeListener(val callback: MessagesCallback)
    : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
      // Setting progress in bind also fires this callback, so the fromUser check keeps
      // programmatic updates from being reported as seeks.
      if (fromUser) callback.onAction1(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
    override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
  }

  companion object {
    const val DEFAULT_VALUE = 0
  }
}
