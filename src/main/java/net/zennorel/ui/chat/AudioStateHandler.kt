/*
 * Drives the chat input's recording controls from an AudioState. Recording shows the audio bar,
 * stop, cancel and send buttons, and a timer that starts from zero. Paused hands off to
 * finishRecording. Idle stops the audio player if audio was recorded, then hides every recording
 * control so that only the record button is left.
 */
package net.zennorel.ui.chat

import android.os.SystemClock
import android.view.View
import audio.AudioState

internal class AudioStateHandler(private val chat: ChatFragment) : (AudioState) -> Unit {
	override fun invoke(state: AudioState) = with(chat.chatInputView) {
		when (state) {
			AudioState.Recording -> {
				layoutAudioInput.visibility = View.VISIBLE
				buttonRecordAudio.visibility = View.GONE
				buttonStop.visibility = View.VISIBLE
				recordTimer.visibility = View.VISIBLE
				// Setting the base to the current elapsed time makes the chronometer count from
				// zero for each new recording, not from an earlier one.
				recordTimer.base = SystemClock.elapsedRealtime()
				recordTimer.start()
				buttonCancelRecord.visibility = View.VISIBLE
				buttonSendAudio.visibility = View.VISIBLE
			}
			AudioState.Paused -> {
				finishRecording()
			}
			AudioState.Idle -> {
				if (hasRecordedAudio) {
					chat.audioPlayer.stopAndReset()
				}
				layoutAudioInput.visibility = View.GONE
				recordTimer.visibility = View.GONE
				buttonPlay.visibility = View.GONE
				buttonRemove.visibility = View.GONE
				audioSeekbar.visibility = View.GONE
				recordTimer.visibility = View.GONE
				textDuration.visibility = View.GONE
				buttonRecordAudio.visibility = View.VISIBLE
				buttonSendAudio.visibility = View.GONE
				buttonCancelRecord.visibility = View.GONE
			}
		}
	}

}
